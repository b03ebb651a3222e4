/*
 * Pairs an int count with one OrderInfoResponse. count reads 0 and order reads null when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetOrderDueCountData implements Serializable {
	private static final long serialVersionUID = 1L;
	int count;
	OrderInfoResponse order;
	public int getCount() { return count; }
	public OrderInfoResponse getOrder() { return order; }
}
