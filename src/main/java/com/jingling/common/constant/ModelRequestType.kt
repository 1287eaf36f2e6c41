/*
 * Failures carry the ordinal, so the declared order is the code; inserting or reordering constants
 * changes every number after that point.
 */
package com.jingling.common.constant

enum class ModelRequestType { NEW_YI_DUN_VERIFY_MODEL, NEW_USER_AUTH_MODEL, NEW_YI_DUN_VERIFY_ERROR_MODEL, NEW_TI_XIAN_MODEL }
