/*
 * Shows a fixed HTML message about a paid version of the app in a WebView that fills the whole
 * activity screen.
 */
package bobble.head.pro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Settings extends Activity {
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        WebView webview = new WebView(this);
        
        
        // The markup is built inline, with line breaks and a link.
        String text = "If you like this app, please help support our development! " +
        		"<br/>" +
        		"<br/>Buy <a href=\'http://www.appbrain.com/app/winter-dreams-live-donation/winter.wonderlanddonation\' style=\'color:#00C22CC\'>Winter Dreams Donation Version</a> for $0.99 to enable Settings and " +
        		"other awesome features that users have requested. " +
		        "<br/>" +
		        "<br/><b>Donation Features: </b>" +
		        "<br/>- Blue animated border lights" +
		        "<br/>- Control amount of snow/stars" +
		        "<br/>- New types of stars" +
		        "<br/>- Performance profiles" +
		        "<br/>- Snow speed and drift settings" +
		        "<br/>- Parallax trees when scrolling" +
		        "<br/>- Hide white tree and/or frost border";
        	
        // The string is handed over as HTML text encoded in UTF-8; the view is then set as the
        // entire content of the activity.
        webview.loadData(text, "text/html", "utf-8");
        setContentView(webview);
    }

}
