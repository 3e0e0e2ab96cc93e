// A plain stand-in for the ad service's banner view: ads never load, nothing is shown.
package com.google.android.gms.ads;

public class AdView {

    public void resume() {
    }

    public void destroy() {
    }
}
