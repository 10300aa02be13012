/*
 * Application subclass that starts ACRA crash reporting. The annotation sets reports to go out
 * silently as JSON by HTTP PUT with basic authentication.
 */
package cz.lanvonix.app;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
		formKey = "",
    	formUri = "https://reports.example/acra-app/_design/acra-storage/_update/report",
    	httpMethod = HttpSender.Method.PUT,
    	reportType = HttpSender.Type.JSON,
    	formUriBasicAuthLogin = "YOUR_LOGIN",
    	formUriBasicAuthPassword = "YOUR_PASSWORD",
    	mode = ReportingInteractionMode.SILENT)

public class LanvonixApplication extends Application {

    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // ACRA.init runs before the base onCreate, so the reporter is set up before the rest of
        // application startup.
        super.onCreate();
    }

}
