package com.lorvirex.common.model;

import java.io.Serializable;

/**
 * 服务端返回数据模型的基类
 */
public class BaseModel implements Serializable {
}
