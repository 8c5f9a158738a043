/*
 * Groups a text label, a bitmap image and a click listener into one record with public fields.
 */
package cn.valmevex.mydoctor.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
