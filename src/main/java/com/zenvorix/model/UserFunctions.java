package com.zenvorix.model;

import android.content.Context;

public class UserFunctions {
	 
    
 
    DatabaseHandler db;
 
 
 
    /**
     * Function to check if user is logged in
     * **/
 
    public boolean isUserLoggedIn(Context context) {
        // Any positive row count means logged in, and zero means logged out. The db field is
        // replaced on every call.
        db = new DatabaseHandler(context);
        int count = db.getRowCount();
        if (count > 0) {
            // user logged in
            return true;
        }
        return false;
    }
 
    
    
    /**
     * Function to logout user
     * Reset Database
     * **/
    public boolean logoutUser(Context context) {
        // Always returns true, so the result never reports a failed reset.
        DatabaseHandler db = new DatabaseHandler(context);
         db.resetTables();
        return true;
    }
 
 
}
