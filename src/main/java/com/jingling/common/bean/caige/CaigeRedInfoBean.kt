/*
 * A draw's red packet: a nullable red_id and money text, both settable.
 */
package com.jingling.common.bean.caige

class CaigeRedInfoBean(var red_id: String? = null, var money: String = "0")
