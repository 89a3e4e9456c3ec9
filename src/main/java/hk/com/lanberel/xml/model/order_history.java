/*
 * Holds a list of orders with a view state of one status filter and three sort modes, and
 * applySortingAndFiltering builds a filtered, sorted list from it. The static factories copy a
 * given list into a new order_history and swallow any failure, so a null input gives an empty
 * list. Callers set the filter and sort modes through the setters, then call
 * applySortingAndFiltering. That method always returns a separate list and leaves the receiver's
 * order untouched. Only one sort runs per call: status sorting takes precedence over time sorting,
 * which takes precedence over buy/sell sorting.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class order_history extends ArrayList<order_response_order> {

	/**
	 * The sort modes hold the int constants of the nested classes below. The filter holds an
	 * OrderFilterType string and starts as ALL.
	 */
	private int orderTimeSorting = OrderTimeSorting.None;
	private int orderStatusSorting = OrderStatusSorting.None;
	private int orderBuySellSorting = OrderBuySellSorting.None;
	private String orderStatusFilter = OrderFilterType.ALL;

	public static order_history orderHistoryFrom_order_response_order(ArrayList<order_response_order> orders) {
		order_history orderHistory = new order_history();
		try {
			orderHistory.addAll(orders);
		} catch (Throwable ignored) {
		}
		return orderHistory;
	}

	public static order_history orderHistoryFromclientfundtrade_enq_response_item(ArrayList<clientfundtrade_enq_response_item> orders) {
		order_history orderHistory = new order_history();
		try {
			orderHistory.addAll(orders);
		} catch (Throwable ignored) {
		}
		return orderHistory;
	}

	public static order_history orderHistoryFromclientbondtrade_enq_response_item(ArrayList<clientbondtrade_enq_response_item> orders) {
		order_history orderHistory = new order_history();
		try {
			orderHistory.addAll(orders);
		} catch (Throwable ignored) {
		}
		return orderHistory;
	}

	/**
	 * Filters first, then sorts the result. With ALL every order passes. With NEW an order passes
	 * when its status starts with NEW, so longer statuses beginning with NEW match too. Any other
	 * filter needs an exact match. A null filter throws on the first equals, and the catch leaves
	 * the result empty.
	 */
	public order_history applySortingAndFiltering() {
		order_history filterState = new order_history();
		try {
			if (orderStatusFilter.equals(OrderFilterType.ALL)) {
				filterState = this;
			} else {
				// Any exception in this loop is caught below. The result then holds only the
				// orders matched before it. An order with a null order_status matches no filter.
				for (int i = 0; i < this.size(); i++) {
					order_response_order order = this.get(i);
					String orderStatus = order.order_status;
					if (orderStatusFilter.equals(OrderFilterType.NEW)) {
						if (orderStatus != null && orderStatus.startsWith(orderStatusFilter)) {
							filterState.add(order);
						}
					} else {
						if (orderStatusFilter.equals(orderStatus)) {
							filterState.add(order);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// When every order passed, the result is still this list. Copying it here keeps the sort
		// below from reordering the receiver.
		if (filterState == this) {
			filterState = orderHistoryFrom_order_response_order(filterState);
		}

		// Collections.sort is stable, so orders with equal keys keep the order they had before the
		// sort.
		if (orderStatusSorting != OrderStatusSorting.None) {
			String infoString = "------------------------applySortingAndFiltering orderStatusSorting started " + orderStatusSorting;
			// Ranks orders by sortingPriority, lowest first. A null order_status makes startsWith
			// throw inside sortingPriority, and that exception is not caught here.
			Collections.sort(filterState, new Comparator<order_response_order>() {
				@Override
				public int compare(order_response_order objectLeft, order_response_order objectRight) {
					String OrderStatusLeft = objectLeft.order_status;
					String OrderStatusRight = objectRight.order_status;
					int leftIndex = order_history.this.sortingPriority(OrderStatusLeft);
					int rightIndex = order_history.this.sortingPriority(OrderStatusRight);
					if (leftIndex < rightIndex) {
						return -1;
					} else if (leftIndex > rightIndex) {
						return 1;
					} else {
						return 0;
					}
				}
			});

		} else if (orderTimeSorting != OrderStatusSorting.None) {
			String infoString = "------------------------applySortingAndFiltering orderTimeSorting started " + orderTimeSorting;
			// updated_time values are compared as plain strings, so the result follows string
			// order. That matches time order only for fixed-width, zero-padded timestamps. A mode
			// other than Ascending or Descending falls back to ascending.
			Collections.sort(filterState, new Comparator<order_response_order>() {
				@Override
				public int compare(order_response_order objectLeft, order_response_order objectRight) {
					String updated_time_left = objectLeft.updated_time;
					String updated_time_right = objectRight.updated_time;
					if (orderTimeSorting == OrderTimeSorting.Ascending) {
						return updated_time_left.compareTo(updated_time_right);
					} else if (orderTimeSorting == OrderTimeSorting.Descending) {
						return updated_time_right.compareTo(updated_time_left);
					}

					return updated_time_left.compareTo(updated_time_right);

				}
			});
		} else if (orderBuySellSorting != OrderStatusSorting.None) {
			String infoString = "------------------------applySortingAndFiltering orderBuySellSorting started " + orderBuySellSorting;
			// BuyFirst sorts bs_flag ascending, which puts B before S.
			Collections.sort(filterState, new Comparator<order_response_order>() {
				@Override
				public int compare(order_response_order objectLeft, order_response_order objectRight) {
					String bs_flag_left = objectLeft.bs_flag;
					String bs_flag_right = objectRight.bs_flag;
					if (orderBuySellSorting == OrderBuySellSorting.BuyFirst) {
						return bs_flag_left.compareTo(bs_flag_right);
					} else if (orderBuySellSorting == OrderBuySellSorting.SellFirst) {
						// descending order puts S before B
						return bs_flag_right.compareTo(bs_flag_left);
					}
					return bs_flag_left.compareTo(bs_flag_right);
				}
			});

		}
		return filterState;

	}

	/**
	 * Example: NEWX gets 1 because it starts with NEW, WA gets 2, and so on up to REJ at 8. ACK
	 * and any unlisted status keep 9999 and sort after all the others.
	 */
	private int sortingPriority(String status) {
		int priority = 9999;
		if (status.startsWith(OrderFilterType.NEW)) {
			priority = 1;
		} else if (status.equals(OrderFilterType.WA)) {
			priority = 2;
		} else if (status.equals(OrderFilterType.PRO)) {
			priority = 3;
		} else if (status.equals(OrderFilterType.Q)) {
			priority = 4;
		} else if (status.equals(OrderFilterType.PEX)) {
			priority = 5;
		} else if (status.equals(OrderFilterType.FEX)) {
			priority = 6;
		} else if (status.equals(OrderFilterType.CAN)) {
			priority = 7;
		} else if (status.equals(OrderFilterType.REJ)) {
			priority = 8;
		}
		return priority;
	}

	public int getOrderTimeSorting() {
		return orderTimeSorting;
	}

	public void setOrderTimeSorting(int orderTimeSorting) {
		this.orderTimeSorting = orderTimeSorting;
	}

	public int getOrderStatusSorting() {
		return orderStatusSorting;
	}

	/**
	 * Clears all three sort modes but leaves the status filter as it is.
	 */
	private void resetOrderStatus() {
		orderStatusSorting = OrderStatusSorting.None;
		orderBuySellSorting = OrderBuySellSorting.None;
		orderTimeSorting = OrderTimeSorting.None;
	}

	public void setOrderStatusSorting(int orderStatusSorting) {
		this.orderStatusSorting = orderStatusSorting;
	}

	public int getOrderBuySellSorting() {
		return orderBuySellSorting;
	}

	public void setOrderBuySellSorting(int orderBuySellSorting) {
		this.orderBuySellSorting = orderBuySellSorting;
	}

	public String getOrderStatusFilter() {
		return orderStatusFilter;
	}

	public void setOrderStatusFilter(String orderStatusFilter) {
		this.orderStatusFilter = orderStatusFilter;
	}

	public static class OrderStatusSorting {
		public static int None = 0;
		public static int Sorted = 1;
	}

	public static class OrderTimeSorting {
		public static int None = 0;
		public static int Descending = 1;
		public static int Ascending = 2;
	}

	public static class OrderBuySellSorting {
		public static int None = 0;
		public static int BuyFirst = 1;
		public static int SellFirst = 2;
	}

	/**
	 * These values are compared to order_status with equals. NEW is also used as a prefix, both in
	 * filtering and in sortingPriority.
	 */
	public static class OrderFilterType {
		public static String ALL = "ALL";
		public static String NEW = "NEW";
		public static String ACK = "ACK";
		public static String WA = "WA";
		public static String PRO = "PRO";
		public static String Q = "Q";
		public static String PEX = "PEX";
		public static String FEX = "FEX";
		public static String CAN = "CAN";
		public static String REJ = "REJ";
	}
}
