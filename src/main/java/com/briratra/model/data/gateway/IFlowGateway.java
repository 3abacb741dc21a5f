/*
 * Joins the expense, profit, transfer and debt gateways into one type.
 */
package com.briratra.model.data.gateway;

public interface IFlowGateway extends IExpenseGateway, IProfitGateway, ITransferGateway, IDebtGateway {
}
