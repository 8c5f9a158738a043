/*
 * Turns "cmbKeyboard" URLs loaded in a WebView into a request for the secure keyboard. handleUrl
 * parses the query into fields such as id, keyboardType, keyboardTop, hint, length and text, and
 * answers unsupported keyboard types at once through the fail callback. Otherwise it starts a
 * DelayedSendTask, which later messages ShowKeyboardHandler; that handler and HeightListener then
 * read and write this object's fields through the static accessors below. handleUrl must run
 * first, because it stores the WebView and keyboardTop that the later steps read. Results reach
 * the page as javascript: URLs built by sendResult.
 */
package cmb.pb.crypto;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.Hashtable;

import cmb.pb.ui.KeyboardType;

/**
 * 安全键盘对外接口，处理WebView中的cmbKeyboard调用
 */
public class CmbKeyboardBridge
{
	boolean isPassword = false;  //是否为密码输入框
	private int keyboardType = 0;  //键盘类型，看cmb.pb.ui.KeyboardType
	Activity activity = null;
	private WebView webView = null;		//发起调用的webview，用它把结果回传给前台
	String id="";						//调用时传过来的id, 回传结果时传给前台用
	private int reserved = 0;			//保留
	int scrollOffset = 0;               //屏幕滚动的位置
	final Handler uiHandler=new Handler();	//在主线程执行滚动用的handler
	private static String TAG = "CMBKeyboardFunc";
	KeyHandler       keyboardCallback=null;  //键盘输入的回调
	cmb.pb.ui.KeyboardHeightListener heightListener=null;       //键盘呈现后，屏幕滚动
	int keyboardTop=0;                  //由pointy和scrollTop换算出的键盘顶点坐标(像素)
	boolean active = true;
	private String hint="";
	private int length=0;
	private String text="";
	String changed="NO";     //密码是否改变
	String extra = "";
	//防止用户连续点击出现键盘问题
	public static long lastCallTime = 0;
	//调用参数中的clientno
	String clientNo = "";
	//原webview的activity
	Activity context = null; 
	int contentHeight = 0;   //webview的高度
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, so positive values round
	 * to the nearest pixel; for example 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	private int dpToPx(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * These static accessors give the helper classes in this package access to private members
	 * without widening their visibility.
	 */
	static WebView getWebView(CmbKeyboardBridge bridge)
	{
		return bridge.webView;
	}
	
	static String getTag()
	{
		return TAG;
	}
	
	static String accessBuildResult(CmbKeyboardBridge bridge, String text, int length, String isFinished)
	{
		return bridge.buildResult(text, length, isFinished);
	}
	
	static void setContentHeight(CmbKeyboardBridge bridge, int height)
	{
		bridge.contentHeight = height;
	}
	
	static void setKeyboardCallback(CmbKeyboardBridge bridge, KeyHandler callback)
	{
		bridge.keyboardCallback = callback;
	}
	
	static void setHeightListener(CmbKeyboardBridge bridge, cmb.pb.ui.KeyboardHeightListener listener)
	{
		bridge.heightListener = listener;
	}
	
	static void setChanged(CmbKeyboardBridge bridge, String changed)
	{
		bridge.changed = changed;
	}
	
	static void setActive(CmbKeyboardBridge bridge, boolean active)
	{
		bridge.active = active;
	}
	
	static void accessSendResult(CmbKeyboardBridge bridge, boolean isOK, String id, String data)
	{
		bridge.sendResult(isOK, id, data);
	}
	
	/**
	 *	把webview滚动到scrollOffset，使键盘上方的输入框可见
	 */ 
	Runnable scrollTask = new ScrollRunnable(this); 
	
	/**
	 *	延迟后显示键盘的消息处理handler
	 */
	Handler messageHandler = new ShowKeyboardHandler(this);
	
	/**
	 * Returns an empty string when text is null or empty, so no length or change flag is reported
	 * then. Otherwise it returns four elements in fixed order with no wrapping element, and only
	 * the text is escaped. For example, text "a<b", length 3 and "YES" give
	 * <text>a&lt;b</text><isFinished>YES</isFinished><length>3</length> followed by the isChanged
	 * element holding the current changed value.
	 */
	private String buildResult(String text, int length, String isFinished)
	{
		String result = "";
		if(text != null && !"".equals(text))
		{
			result = "<text>" + escapeXml(text) +"</text>"
							  + "<isFinished>" + isFinished + "</isFinished>"
							  + "<length>" + Integer.toString(length) + "</length>"
							  + "<isChanged>" + changed + "</isChanged>";
		}
		return result;
	}
	
	   //转义XML元素内容中的特殊字符
	   private static String escapeXml(String value)
	   {
		   // The ampersand is replaced first, so the ampersands added for &lt; and &gt; are not
		   // escaped a second time.
		   return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	   }
	   
	   /**
	    * Picks successCallback or failCallback by isOK and does nothing while webView is still
	    * null. Any exception from building or loading the URL is logged at verbose level and not
	    * rethrown.
	    */
	   private void sendResult(boolean isOK , String id , String data)
	   {
		   try {
			   if(isOK)
			   {
				   String url = "javascript:CMBLS.cmbKeyboard.successCallback('"+escapeJs(id)+"','"+escapeJs(data)+"')";   
				   if(webView!=null)
				   {
					   webView.loadUrl(url);   
				   }
			   }
			   else
			   {
				   String url = "javascript:CMBLS.cmbKeyboard.failCallback('"+escapeJs(id)+"','"+escapeJs(data)+"')";   
				   if(webView!=null)
				   {
					   webView.loadUrl(url); 
				   }
			   }		   
		   }
		   catch (Exception e) {
			   Log.v(TAG, "sendResult Exception:" + e.getMessage());
		   }
	   }
	   
	   //转义字符串，使其可以安全地放入JavaScript单引号字符串中
	   private static String escapeJs(String value)
	   {
		   if(value == null)
		   {
			   return null;
		   }
		   // The backslash is escaped first, so the backslashes added before quotes and line
		   // breaks are not doubled. Raw line breaks are escaped because they would end a
		   // single-quoted JavaScript literal.
		   return value.replace("\\", "\\\\").replace("'", "\\'")
				   .replace("\n", "\\n").replace("\r", "\\r");
	   }
	   
	   /**
	    * lastCallTime is static, so all bridge instances share it, and it is updated even when a
	    * call is ignored. Calls at t and t+500 ms ignore the second one, and a call at t+1600 is
	    * allowed because 1100 > 1000. A negative difference, from the clock moving back, is
	    * allowed as well.
	    */
	   private boolean shouldIgnoreClick()
	   {
		  long now = System.currentTimeMillis();
		  long diff = now - lastCallTime;
          lastCallTime = now;
          if(diff > 1000 || diff < 0)
          {
        	  return false; //该点击没问题了
          }
          else
          {
        	  return true;
          }
	   }
	   
	   /**
	    * 处理cmbKeyboard调用的URL，已处理时返回true
	    */
	   public boolean handleUrl(WebView a_WebView, String a_sUrl){
			// The WebView is stored before the host check, so any recognised URL replaces it.
			// Returning true means the URL was consumed; this includes ignored repeat clicks and
			// unsupported keyboard types.
			if(a_sUrl != null && UrlParser.isCmblsUrl(a_sUrl)){
				this.webView = a_WebView;
				String host = UrlParser.extractHost(a_sUrl);
				if(host.equalsIgnoreCase("cmbKeyboard")){
					if(shouldIgnoreClick())
					{
						//连续点击时忽略
					}
					else
					{
						// Each accepted call resets active, whatever a previous keyboard session
						// left in it.
						active = true;
						Hashtable ht = UrlParser.parseQuery(a_sUrl);
						id = (String) ht.get("id");
						String paramPassword = (String)ht.get("password");
						// Only the value "true", in any letter case, marks a password field; a
						// missing parameter means false.
						isPassword = paramPassword != null && paramPassword.equalsIgnoreCase("true");
						String keyboard = (String) ht.get("keyboard");
						String paramPointy = (String) ht.get("pointy");
						String paramScrollTop = (String) ht.get("scrollTop");
						// A missing or non-numeric pointy or scrollTop counts as 0.
						// Their sum is in dp; for example 300 + 100 at density 2 gives 800 px.
						int p = 0;
						int s = 0;
						try
						{
							p = Integer.parseInt(paramPointy);
						}catch(Exception e)
						{
							
						}
						try
						{
							s = Integer.parseInt(paramScrollTop);
						}catch(Exception e)
						{
							
						}
						//算出键盘顶点的竖坐标
						keyboardTop = dpToPx(activity.getApplicationContext(), p+s);
						clientNo = (String) ht.get("clientno");
						/**
						 * 支持的键盘类型：
						 * number 数字键盘(不带小数点/X/修改按钮)
						 * number_dot 数字键盘(带小数点)
						 * number_x 数字键盘(带X)
						 * number_change 数字键盘(带修改按钮)
						 * normal 普通键盘
						 */
						if(keyboard != null && "number".equalsIgnoreCase(keyboard))
						{
							keyboardType = KeyboardType.NUMBER_ONLY_KEYBOARD_TYPE.getType();
						}else if(keyboard != null && "number_dot".equalsIgnoreCase(keyboard))
						{
							keyboardType = KeyboardType.NUMBER_WITH_DOT_KEYBOARD_TYPE.getType();
						}else if(keyboard != null && "number_x".equalsIgnoreCase(keyboard))
						{
							keyboardType =  KeyboardType.NUMBER_WITH_X_KEYBOARD_TYPE.getType();
						}else if(keyboard != null && "number_change".equalsIgnoreCase(keyboard))
						{
							keyboardType = KeyboardType.NUMBER_WITH_CHANGE_KEYBOARD_TYPE.getType();
						}else if(keyboard != null && "normal".equalsIgnoreCase(keyboard))
						{
							keyboardType = KeyboardType.NORMAL_KEYBOARD_TYPE.getType();
						}else{
							// Unsupported or missing types get state code 99, with the raw value
							// (or "null") in the description. The method returns before hint,
							// length and text are stored, so those keep the previous call's
							// values.
							String data ="<data><stateCode>99</stateCode>" +
									"<description>不支持的键盘类型。("+keyboard+")</description></data>";
							sendResult(false , id, data);
							return true;
						}
						String paramHint = (String) ht.get("hint");
						String paramSize = (String) ht.get("length");
						String paramText = (String) ht.get("text");
						int size = 0;
						// The hint is URL-decoded here, while the text is stored as received.
						paramHint = TextUtils.isEmpty(paramHint)?"":URLDecoder.decode(paramHint);
						try
						{
							// A missing or non-numeric length leaves size at 0.
							size = Integer.parseInt(paramSize);
						}catch(Exception e)
						{
							
						}
						paramText = TextUtils.isEmpty(paramText)?"":paramText;	
						
						this.hint = paramHint;
						this.length = size;
						this.text = paramText;
						//延迟后通知显示键盘
						new Thread(new DelayedSendTask(this)).start();
					}
					return true;
				}
			}
			return false;
		}
	 
	/**
	 * The same activity serves as both activity and context, which is what starts the service
	 * later.
	 */
	public CmbKeyboardBridge(Activity activity)
	{
		this.activity = activity;
		this.context = this.activity;
	}
}
