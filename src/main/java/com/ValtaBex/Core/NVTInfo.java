package com.ValtaBex.Core;

// a camera being connected to; the screens only keep it in static fields
public class NVTInfo {
}
