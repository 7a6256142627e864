package com.evtanix.android.component.curve;

/**
 * Context that a host hands to the graphs it builds.
 */
public class CurveContext {
}
