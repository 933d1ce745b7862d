/*
 * Carries one remitter record together with a beneficiary's name, account and bank_ifsc, the two
 * transfer-mode flags, monthly and yearly limits, statuses and wallet fields, all as text. The
 * long constructor fills seventeen fields at once, while sno, ben_Id and remiter_Id are set only
 * through their setters. The no-argument constructor leaves every field null so an instance can be
 * filled setter by setter.
 */
package com.zenvorix.model;

/**
 * Fields have no access modifier, so classes in com.zenvorix.model can read or write them directly
 * without the setters. Every value is held as a String.
 */
public class RemiterModel {
	
	
		   /**
		    * Declared apart from the other fields, but with no initializer its position has no
		    * effect on construction; it stays null until setBen_Id runs.
		    */
		   String ben_Id;
	
	

		public String getRemiter_Id() {
		return remiter_Id;
	}

	public void setRemiter_Id(String remiter_Id) {
		this.remiter_Id = remiter_Id;
	}

		/**
		 * Like ben_Id, neither constructor assigns it, so callers that need it must call
		 * setRemiter_Id after construction.
		 */
		String remiter_Id;
		public String getBen_Id() {
		return ben_Id;
	}

	public void setBen_Id(String ben_Id) {
		this.ben_Id = ben_Id;
	}

		public RemiterModel(){}
	    
		public String getSno() {
			return sno;
		}

		public void setSno(String sno) {
			this.sno = sno;
		}

		/**
		 * Balance and limits are kept as text, so any comparison or arithmetic needs parsing by
		 * the caller, and a blank or malformed value is stored and returned unchanged.
		 */
		String sno,sender_name,mobile,balance,limit_left_month,limit_left_year,
		benfificery_name,benificery_acc,bank_ifsc,enabled_imps,enabled_neft,status,veri_status,id,
		wallettype,panstatus,uniquerefno,mpin;
		
		public String getWallettype() {
			return wallettype;
		}

		public void setWallettype(String wallettype) {
			this.wallettype = wallettype;
		}

		public String getPanstatus() {
			return panstatus;
		}

		public void setPanstatus(String panstatus) {
			this.panstatus = panstatus;
		}

		public String getUniquerefno() {
			return uniquerefno;
		}

		public void setUniquerefno(String uniquerefno) {
			this.uniquerefno = uniquerefno;
		}

		/**
		 * Returned exactly as stored; the class applies no masking or encoding to this value.
		 */
		public String getMpin() {
			return mpin;
		}

		public void setMpin(String mpin) {
			this.mpin = mpin;
		}

		/**
		 * Arguments are positional and all Strings, so a swapped pair compiles and lands in the
		 * wrong fields; the order runs sender name, mobile, balance, monthly and yearly limits,
		 * beneficiary name, account, bank_ifsc, the imps and neft flags, status, verification
		 * status, id, then wallet type, pan status, unique reference and mpin.
		 */
		public RemiterModel(String sender_name,String mobile,String balance,String limit_left_month,String limit_left_year,
				String benfificery_name,String benificery_acc,String bank_ifsc,String enabled_imps,String enabled_neft,
				String status,String veri_status,String id,
				String wallettype,String panstatus,String uniquerefno,String mpin) {
			
			
			this.sender_name=sender_name;
			this.mobile=mobile;
			this.balance=balance;
			this.limit_left_month=limit_left_month;
			this.limit_left_year=limit_left_year;
			
			this.benfificery_name=benfificery_name;
			this.benificery_acc=benificery_acc;
			this.bank_ifsc=bank_ifsc;			
			this.enabled_imps=enabled_imps;
			this.enabled_neft=enabled_neft;
			
			this.status=status;
			this.veri_status=veri_status;
			this.id=id;
			
			
			this.wallettype=wallettype;
			this.panstatus=panstatus;
			this.uniquerefno=uniquerefno;
			this.mpin=mpin;
			
	        
		}

		public String getSender_name() {
			return sender_name;
		}

		public void setSender_name(String sender_name) {
			this.sender_name = sender_name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getLimit_left_month() {
			return limit_left_month;
		}

		public void setLimit_left_month(String limit_left_month) {
			this.limit_left_month = limit_left_month;
		}

		public String getLimit_left_year() {
			return limit_left_year;
		}

		public void setLimit_left_year(String limit_left_year) {
			this.limit_left_year = limit_left_year;
		}

		public String getBenfificery_name() {
			return benfificery_name;
		}

		public void setBenfificery_name(String benfificery_name) {
			this.benfificery_name = benfificery_name;
		}

		public String getBenificery_acc() {
			return benificery_acc;
		}

		public void setBenificery_acc(String benificery_acc) {
			this.benificery_acc = benificery_acc;
		}

		public String getBank_ifsc() {
			return bank_ifsc;
		}

		public void setBank_ifsc(String bank_ifsc) {
			this.bank_ifsc = bank_ifsc;
		}

		public String getEnabled_imps() {
			return enabled_imps;
		}

		public void setEnabled_imps(String enabled_imps) {
			this.enabled_imps = enabled_imps;
		}

		public String getEnabled_neft() {
			return enabled_neft;
		}

		public void setEnabled_neft(String enabled_neft) {
			this.enabled_neft = enabled_neft;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVeri_status() {
			return veri_status;
		}

		public void setVeri_status(String veri_status) {
			this.veri_status = veri_status;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	
	
}
