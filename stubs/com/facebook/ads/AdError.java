// A plain stand-in for the ad network's error type: ads never load, and no error is reported.
package com.facebook.ads;

public class AdError {
}
