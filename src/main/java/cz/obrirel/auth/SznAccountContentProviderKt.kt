@file:JvmName("SznAccountContentProviderKt")

package cz.obrirel.auth

import android.database.Cursor
import android.database.MatrixCursor
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountInfo

fun AccountInfo.asCursor(cursor: MatrixCursor = AccountCursor(SznAccountContentProvider.CURSOR_USER)): Cursor {
    cursor.addRow(
        arrayOf<Any?>(
            accountName,
            userId,
            masterToken,
            lastDefaultTime,
            userInfoData
        )
    )
    return cursor
}
