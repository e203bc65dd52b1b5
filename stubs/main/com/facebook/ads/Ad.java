// Stand-in for Facebook Audience Network Ad (the app uses the type only).
package com.facebook.ads;

public interface Ad {
}
