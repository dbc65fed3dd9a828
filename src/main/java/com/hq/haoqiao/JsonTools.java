/*
 * Declares an empty class with no fields or methods.
 */
package com.hq.haoqiao;

public class JsonTools {
}
