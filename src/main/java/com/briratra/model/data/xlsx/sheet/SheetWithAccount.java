/*
 * Contract for sheets that can replace one account name with another.
 */
package com.briratra.model.data.xlsx.sheet;

public interface SheetWithAccount {
    void renameAccount(String oldName, String newName);
}
