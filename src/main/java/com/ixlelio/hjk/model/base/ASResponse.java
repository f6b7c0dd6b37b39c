/*
 * Serializable holder of a BaseResponse and an untyped data payload, filled by Gson parsing.
 */
package com.ixlelio.hjk.model.base;

import java.io.Serializable;

public class ASResponse extends BaseModel  implements Serializable {

  private BaseResponse resp;

  public BaseResponse getResp() {
    return resp;
  }

  private Object data;

  public Object getData() {
    return data;
  }
}
