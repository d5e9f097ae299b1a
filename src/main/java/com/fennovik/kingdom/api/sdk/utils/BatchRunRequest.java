package com.fennovik.kingdom.api.sdk.utils;

/**
 * 批量请求（CommonAction.list 的元素类型）
 */
public class BatchRunRequest {
}
