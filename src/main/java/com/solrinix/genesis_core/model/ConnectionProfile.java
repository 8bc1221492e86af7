package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** Connection profile to the ERP database (PostgreSQL over JDBC) and its account details. */
public class ConnectionProfile implements Serializable {
    public String Name = "", ServerCode = "", Account = "";
    public String Host = "", Port = "", Primary_DB_NAME = "", User = "", Password = "";
}
