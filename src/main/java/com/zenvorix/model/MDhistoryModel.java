/*
 * Holds one history row as plain strings: balances, debit, credit, amount, sending and receiving
 * users, operator, remark and two statuses. Values come either all at once through the
 * fourteen-argument constructor or one by one through setters on an empty instance, and getters
 * return them as stored, unconverted and unchecked.
 */
package com.zenvorix.model;

public class MDhistoryModel {
	/**
	 * Neither constructor assigns it, so it stays null until setOperatortxnId is called.
	 */
	private String operatortxnId;
	public String getOperatortxnId() {
		return operatortxnId;
	}
	public void setOperatortxnId(String operatortxnId) {
		this.operatortxnId = operatortxnId;
	}
	private String rowno,ItemType,RechargeDate,Reference,OpBal,Debit,Credit,Remark,Amount,UserTo,UserFrom,Operator,Status,RechargeStatus;
	
	/**
	 * All fourteen arguments are Strings taken by position, so two swapped arguments still compile
	 * and silently land in each other's fields; every call site must follow this exact order.
	 */
	public MDhistoryModel(String rowno, String ItemType,String RechargeDate,String Reference,String OpBal,String Debit,String Credit,String Remark,String Amount,String UserTo,String UserFrom,String Operator,String Status,String RechargeStatus){
		this.rowno=rowno;
		this.ItemType=ItemType;
		this.RechargeDate=RechargeDate;
		this.Reference=Reference;
		this.OpBal=OpBal;
		this.Debit=Debit;
		this.Credit=Credit;
		this.Remark=Remark;
		this.Amount=Amount;
		this.UserTo=UserTo;
		this.UserFrom=UserFrom;
		this.Operator=Operator;
		this.Status=Status;
		this.RechargeStatus=RechargeStatus;
	}
	
	/**
	 * Every field starts null here and is filled only by its setter.
	 */
	public MDhistoryModel(){}

	public String getRowno() {
		return rowno;
	}

	public void setRowno(String rowno) {
		this.rowno = rowno;
	}

	public String getItemType() {
		return ItemType;
	}

	/**
	 * Parameter and field differ only in case, so the unqualified name on the left is the field;
	 * giving the parameter the field's exact name would turn this into a self-assignment that
	 * leaves the field unchanged.
	 */
	public void setItemType(String itemType) {
		ItemType = itemType;
	}

	public String getRechargeDate() {
		return RechargeDate;
	}

	public void setRechargeDate(String rechargeDate) {
		RechargeDate = rechargeDate;
	}

	public String getReference() {
		return Reference;
	}

	public void setReference(String reference) {
		Reference = reference;
	}

	public String getDebit() {
		return Debit;
	}

	public void setDebit(String debit) {
		Debit = debit;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getOpBal() {
		return OpBal;
	}

	public void setOpBal(String opBal) {
		OpBal = opBal;
	}

	public String getCredit() {
		return Credit;
	}

	public void setCredit(String credit) {
		Credit = credit;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getUserTo() {
		return UserTo;
	}

	public void setUserTo(String userTo) {
		UserTo = userTo;
	}

	public String getUserFrom() {
		return UserFrom;
	}

	public void setUserFrom(String userFrom) {
		UserFrom = userFrom;
	}

	public String getOperator() {
		return Operator;
	}

	public void setOperator(String operator) {
		Operator = operator;
	}

	public String getRechargeStatus() {
		return RechargeStatus;
	}

	public void setRechargeStatus(String rechargeStatus) {
		RechargeStatus = rechargeStatus;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
	
	
}
