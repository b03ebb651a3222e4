// Stand-in for the AMap search SDK's GeocodeResult (com.amap.api.services.geocoder): no forward geocoding is asked for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
