/*
 * Receives one sprite record that MapLoader parses from the map file.
 */
import javax.microedition.lcdui.Image;

public final class MapObject
{
	public MapObject(String mObjName, byte mObjKind, Image mObjIcon, int mPstX, int mPstY, String mCommand, int mCorrD[], String mCorrL[])
	{
	}
}
