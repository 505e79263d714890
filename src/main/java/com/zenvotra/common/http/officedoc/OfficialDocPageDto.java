package com.zenvotra.common.http.officedoc;

import java.io.Serializable;

/**
 * Function: 分页返回的公文数据. <br/>
 */
public class OfficialDocPageDto implements Serializable {
}
