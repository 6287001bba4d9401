/*
 * Maps numeric user ids to account names from /etc/passwd, where the id is the third
 * colon-separated field.
 */
package com.lanvebex.infra.proc;

class Passwd extends ListFile
{
    public Passwd()
    {
        PATH = "/etc/passwd";
    }

    int ACCOUNT = 0;
    int PASSWORD = 1;
    int UID = 2;
    int GID = 3;
    int GECOS = 4;
    int DIRECTORY = 5;
    int SHELL = 6;
    
    public String getAccountFromUid(String uid) {
        return this.getCol1WhereCol2Equals(ACCOUNT, UID, uid);
    }
};
