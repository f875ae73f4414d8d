// Stand-in for the spots-dialog library's SpotsDialog (the served versions have no Builder): Builder()
// gives a plain AlertDialog that shows the message while something loads.
package dmax.dialog

import android.app.AlertDialog
import android.content.Context

class SpotsDialog {
    class Builder {
        private lateinit var context: Context
        private var message: String? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun setMessage(message: String) = apply { this.message = message }

        fun build(): AlertDialog = AlertDialog.Builder(context).setMessage(message).setCancelable(false).create()
    }
}
