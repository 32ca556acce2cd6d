// Stand-in for the AdMob request (an ad service that is not served): it carries nothing.
package com.google.ads;

public class AdRequest
{
}
