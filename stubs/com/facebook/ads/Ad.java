// A plain stand-in for the ad network's ad type: ads never load.
package com.facebook.ads;

public interface Ad {
}
