// Stand-in for the Fabric Kit base class.
package io.fabric.sdk.android;

public abstract class Kit {
}
