package ls.android.nopockaj;

public class GameInfo
{
	// seconds since the epoch
	public long dateStart;
	public long dateEnd;
	public int score;
}
