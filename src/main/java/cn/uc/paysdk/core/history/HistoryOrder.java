package cn.uc.paysdk.core.history;

/**
 * One row of t_HistoryOrder.
 */
public class HistoryOrder {

	public int historyOrderId;

	public String tradeId;

	public String orderTime;

	public String extInfo;

	/** The stored query count, as text. */
	public String queryResult;

	public String cpResp;

	public String gameId;

	/** Rows read without the column count as queried (1); operator sync rows are -1. */
	public int isQuery = 1;
}
