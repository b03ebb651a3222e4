/*
 * Response carrying a list of cancellation reasons. Each reason holds an id and a description
 * string, plus a local isSelect flag that callers can toggle through the accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class CancelCauseResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
	private List<CancelCauseResponse.CancelCauseData> data;

	public void setData(List<CancelCauseResponse.CancelCauseData> data) {
		this.data = data;
	}

	public List<CancelCauseResponse.CancelCauseData> getData() {
		return data;
	}

	public static class CancelCauseData {
		private String reason_id;
		private String reason_desc;
		/**
		 * Defaults to false and changes only through setSelect, so it tracks a selection state
		 * kept beside the reason data.
		 */
		private boolean isSelect;

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

		public void setReason_desc(String reason_desc) {
			this.reason_desc = reason_desc;
		}

		public void setReason_id(String reason_id) {
			this.reason_id = reason_id;
		}

		public String getReason_desc() {
			return reason_desc;
		}

		public String getReason_id() {
			return reason_id;
		}
	}
}
