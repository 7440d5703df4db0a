package com.ValtaBex.Core;

// a connection to a camera's video server; the screens only keep it in static fields
public class NVSConnection {
}
