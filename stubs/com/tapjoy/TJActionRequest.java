// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): a purchase or reward request.
package com.tapjoy;

public interface TJActionRequest {
}
