/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

public class MainPageData implements Serializable{

}
