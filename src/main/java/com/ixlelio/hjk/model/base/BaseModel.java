/*
 * Empty Serializable base class that ASResponse extends.
 */
package com.ixlelio.hjk.model.base;

import java.io.Serializable;

public class BaseModel implements Serializable {

}
