import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class MapLoader
{
	/**
	 * Reads a .map resource field by field, so the order of reads must match the file layout
	 * exactly. Skipped fields are still read to advance the stream.
	 */
	public final void load(String levelname, Level level) throws IOException
	{
		// Читаем заголовок 
		InputStream istream = getClass().getResourceAsStream ("/"+levelname+".map");
		
		// Старт ришака
		readString(istream);
		
		// Пропускаем имя автора
		istream.read();
		// Together with the read above, this skips eleven bytes of author name.
		for (int i = 0; i <= 9; i++) istream.read();
		
		// Пропускаем байты цвета (10 х 2)
		for (int i = 1; i <= 10; i++) readInt16(istream);
		
		// Пропускаем имена файлов спрайтов (10 шт)
		for (int i = 1; i <= 10; i++) readString(istream);
				
		// Пропускаем шаблон и звуковой файл
		readString(istream);
		readString(istream);
				
		// Читаем кол-во тайлов, размеры уровня
		level.maxTileIndex = (byte) istream.read();
		// Rows and cols are highest indices, not counts. Loops below use <= and arrays are sized
		// +1.
		level.rows = readInt16(istream);
		level.cols = readInt16(istream);
		
		// Пропускаем tile set
		readString(istream);
		
		// Пропускаем размер клетки
		readInt16(istream);
		readInt16(istream);
		
		// Читаем цвет заднего фона
		level.bgRed = istream.read();
		level.bgGreen = istream.read();
		level.bgBlue = istream.read();
		
		// Выделяем память под массив тайлов
		level.tiles = new int [level.rows+1][level.cols+1][4];

		// Выделяем память под инфо о тайлах
		level.tileTypes = new int [level.maxTileIndex+1];
				
		// Пропускаем кол-во спрайтов (для наших целей не нужно)
		readString(istream);
		
		// Читаем inf-блок 
		for (int i = 0; i <= level.maxTileIndex; i++)
		{
			// Tile types are kept as signed bytes; 0xFF is stored as -1.
			level.tileTypes[i] = (byte)istream.read();
		}
		
		
		// Читаем тайлы
		for (int y = 0; y <= level.rows; y++)
		{
			for (int x = 0; x <= level.cols; x++)
			{
				level.tiles[y][x][0] = (byte)istream.read();
				
				// Indices above maxTileIndex fall back to tile 0 and its type. Layer 0 holds the
				// tile index and layer 3 its type.
				if (level.tiles[y][x][0] > level.maxTileIndex)
				{
					// remove non-existent tiles
					level.tiles[y][x][0] = 0;
					level.tiles[y][x][3] = level.tileTypes[0];
				}
				else
				{
					level.tiles[y][x][3] = level.tileTypes[level.tiles[y][x][0]];
				}
			}
		}

		// Читаем спрайт блок
		level.spriteCount = readInt16(istream); 
		level.objects = new MapObject [level.spriteCount];
		
		// Читаем отдельные спрайты
		for (int i = 0; i < level.spriteCount; i++)
		{
			String spriteName = readString(istream);
			int spriteId = (byte)istream.read();
			int spriteX = readInt16(istream);
			int spriteY = readInt16(istream);
			String spriteProgram = readString(istream);
			
			int spriteKeysP[] = new int [10];
			String spriteKeysS[] = new String [10];
						
			for (int j = 0; j <= 9; j++)
			{
				spriteKeysP[j] = readInt16(istream);
				spriteKeysS[j] = readString(istream);
			}
			
			// The icon is always null here; sprites take no image from the file.
			level.objects[i] = new MapObject(spriteName,(byte)spriteId,null,spriteX,spriteY,spriteProgram,spriteKeysP, spriteKeysS);
		}
		
		
		
		// Closed before computing transitions, which only read the level arrays.
		istream.close();
		
		// * io completed *
		
		// Generating transitions (relies on valid map data)
		computeTransitions(level);		
	}
	
	// Считываем строчку до новой строки (вспомогательная)
	private static void readLine(StringBuffer buf, InputStream istream, String charset) throws IOException 
	{
		// Ends only on a CR LF pair. A lone CR is kept, along with the byte after it. Each byte
		// becomes one char with no decoding.
		while(true) 
		{
			int b1 = istream.read();
		
			if (b1 == '\r') 
			{
				int b2 = istream.read();
				if(b2 == '\n') break;
				else 
				{
					buf.append((char)b1);
					buf.append((char)b2);
				}
			} 
			else
			{
				buf.append((char)b1);
			}
		}
	}
	
	// читаем шестнадцатиразрядное целое
	private static int readInt16(InputStream istream ) throws IOException 
	{
		// Each value takes four bytes on disk, little-endian, and only the low two are used.
		int b1 = istream.read();
		int b2 = istream.read();
		int b3 = istream.read();
		int b4 = istream.read();
		
		// Any -1 from read() makes the OR negative, so a short stream throws.
		if ((b1|b2|b3|b4) < 0) throw new EOFException();
			
		// High bytes all 0xFF mark a negative value in one low byte. For example, FE FF FF FF
		// gives 254-256 = -2, and 10 02 00 00 gives 0x0210 = 528.
		if (b2==255&&b3==255&&b4==255) b1=b1-256;
		else b1 = (b2 << 8) + b1;

		return b1;
	}
	
	// Считываем строку
	private static String readString(InputStream istream) throws IOException 
	{
		StringBuffer stringBuffer = new StringBuffer();
		readLine(stringBuffer, istream, "");
		return stringBuffer.toString();		
	}


	// Вычисление переходных типов тайлов
	private static void computeTransitions(Level level)
	{
		// Row 0 and column 0 are never visited, because each cell checks its upper and left
		// neighbours. They stay 0, which means no transition.
		level.transitionKinds = new int [level.rows+1][level.cols+1];
		
		// Обработаем все тайлы внутри массива
		for (int y = 1; y < level.rows+1; y++)
		{
			for (int x = 1; x < level.cols+1; x++)
			{
				// Пустые и фоновые тайлы пропускаем
				if (level.tiles[y][x][0] <= 0 || level.tiles[y][x][0] > 3)
				{
					level.transitionKinds[y][x]=-1;
				}
				else
				{
					// Отображение тайлов для проверки
					int tx = level.tiles[y][x][0];
					int hor = level.tiles[y-1][x][0];
					int ver = level.tiles[y][x-1][0];
					
					// Kinds before the final increment: 6 or 7 for tile 1 or 2 above, 0 or 1 for
					// tile 1 or 2 to the left, and 10 to 13 for both. 4 or 5 is a bottom wall when
					// neither neighbour matches.
					level.transitionKinds[y][x]=-1;
					
					if (hor == 1) level.transitionKinds[y][x] = 6;
					if (hor == 2) level.transitionKinds[y][x] = 7;
					
					// Проверяем
					if (ver == 1) 
					{
						if (level.transitionKinds[y][x]==-1) 
						{
							level.transitionKinds[y][x] = 0;
						}
						if (level.transitionKinds[y][x]==6) 
						{
							level.transitionKinds[y][x] = 10;
						}
						if (level.transitionKinds[y][x]==7) 
						{
							level.transitionKinds[y][x] = 11;
						}
						
					}
					else if (ver == 2) 
					{
						if (level.transitionKinds[y][x]==-1) 
						{
							level.transitionKinds[y][x] = 1;
						}
						if (level.transitionKinds[y][x]==6) 
						{
							level.transitionKinds[y][x] = 12;
						}
						if (level.transitionKinds[y][x]==7) 
						{
							level.transitionKinds[y][x] = 13;
						}
					}
					
					
					// Bottom kind of walls
					if (level.transitionKinds[y][x]==-1)
					{
						if (tx==1) level.transitionKinds[y][x]=4;
						if (tx==2) level.transitionKinds[y][x]=5;
					}
					
					// Вглаживание границ
					if (level.transitionKinds[y][x]==0 || level.transitionKinds[y][x]==1)
					{
						// Only tile 3 reaches this, since tx is already in 1..3. It shifts 0/1 to
						// 2/3 and 6/7 to 8/9.
						if (tx <= 0 || tx > 2)
						{
							level.transitionKinds[y][x]+=2;
						}						
					}	
					
					if (level.transitionKinds[y][x]==6 || level.transitionKinds[y][x]==7)
					{
						if (tx <= 0 || tx > 2)
						{
							level.transitionKinds[y][x]+=2;
						}						
					}
				}
				
				// Shifts every kind up by one so that -1 becomes 0. For example, tile 1 with 2
				// above and 1 to the left gives 7, then 11, then stored 12.
				level.transitionKinds[y][x]++;
			}
		}
	}
}
