/*
 * Creates one Billing object for the whole process and hands it to activities through get() and
 * getBilling().
 */
package com.albevel.ambience;

import android.app.Activity;
import android.app.Application;

import org.solovyev.android.checkout.Billing;

public class MyApplication extends Application {

    /**
     * The public key is worked out on each call by passing the stored string and the value from
     * Encdx.getSK64 to Encdx.decrypt.
     */
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            String encytedKey = "DAQLHQEvCAYEKyIcLy0lAgARVSR2aHIABwQJBnhhD3F0DwMPDDIGLi4kLAcmPhV3KiBCcAkddWtiJTc2HXIVOgBiNWwvfBhjMScjOhcpO3wIDRQ+AHBeKChyFDUAWnR/Sg4hKBknGgY+OiR/ISU5BTg7XgIAOgh6f3UgJgwsBXA5KxJpPDUEPXY2cBpyCTw9cQcOLGdBQiMiNw4tUnQPfm4IE3slZQgHGAMxHwYDGQEOOCwiDytKfX4oFjgoEQo5KHojb312fmcwDnFVBG00HGktHRZiUQEJNnwAC016TkYOch87KDMlVSIxC3EAICwwJhsiE30hWltodBoWAhc/eHMcGjcLAHtjcD4LWS40KApgUlwReEkYCDB9dDZuBk1jeyN/HxUneDlZEFp/H0QCfgELXX4IX1RuRRQiHgwpIRAZGTIOLG4xAS8OBRoJf3UJWywkE3tuXGkhHwp0YH9yBRJtDD02EwACXRsLfw9MGQR8FS8gDAZ/dVgyHD43KQgNAzoLGwkUCAo=";
            String k = Encdx.getSK64();
            return Encdx.decrypt(encytedKey,k);
        }
    });

    public Billing getBilling() {
        return mBilling;
    }

    /**
     * The cast succeeds only when this class is the application class of the running app.
     */
    public static MyApplication get(Activity activity) {
        return (MyApplication) activity.getApplication();
    }

}
