/*
 * Plain holder pairing a url with int start and end positions.
 */
package com.zenvotra.common.zone.utils;

class LinkSpec {
    String url;
    int start;
    int end;
}
