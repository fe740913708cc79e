/*
 * A view subclass whose two-argument constructor lets it be inflated from layout XML; all
 * behaviour comes from LSGameView.
 */
package ls.android.nopockaj;

import android.content.Context;
import android.util.AttributeSet;

import ls.android.lsengine2d.LSGameView;

public class NoPockajView extends LSGameView
{
	public NoPockajView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
    }
}
