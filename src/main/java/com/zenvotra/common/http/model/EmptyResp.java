package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 当需要做普通请求，但是请求的服务端只返回错误信息时，用该类
 *
 */
public class EmptyResp implements Serializable {
}
