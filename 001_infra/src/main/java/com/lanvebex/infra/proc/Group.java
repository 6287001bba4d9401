package com.lanvebex.infra.proc;

/**
 * Holds /etc/group split into colon-separated columns; GROUP_NAME, PASSWORD, GID and USER_LIST are
 * the column indexes used for lookups.
 */
class Group extends ListFile
{
    public Group()
    {
        PATH = "/etc/group";
    }

    int GROUP_NAME = 0;
    int PASSWORD = 1;
    int GID = 2;
    int USER_LIST = 3;
    
    /**
     * retourne le nom d'un groupe en fonction de son identifiant de groupe
     * @param gid Identifiant de groupe
     * @return le nom du groupe
     */
    public String getGroupNameFromGid(String gid)
    {
        // Returns null until extract() has loaded the file, and when no line has this gid.
        return getCol1WhereCol2Equals(GROUP_NAME, GID, gid);
    }
};
