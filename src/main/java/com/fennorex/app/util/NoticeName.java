/*
 * Holds one shared name constant whose value equals its field name.
 */
package com.fennorex.app.util;

public interface NoticeName {
    String orderInfoChanged = "orderInfoChanged";
}
