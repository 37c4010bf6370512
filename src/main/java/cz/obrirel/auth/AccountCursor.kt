package cz.obrirel.auth

import android.database.MatrixCursor
import android.os.Bundle

/**
 * Cursor of accounts whose extras can be written (MatrixCursor's default extras are read only).
 */
internal class AccountCursor(columns: Array<String>) : MatrixCursor(columns) {
  private val extras = Bundle()

  override fun getExtras(): Bundle = extras
}
