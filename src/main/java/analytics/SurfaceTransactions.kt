/*
 * Hands a transaction to a surface control to be applied with its next draw and keeps a running
 * count of the hand-offs the control accepted; a rejected one leaves the count unchanged.
 */
package analytics

import android.view.AttachedSurfaceControl
import android.view.SurfaceControl

// Applies transactions on the next draw of a surface control and counts those accepted.
object SurfaceTransactions {
    @JvmField var applied = 0

    @JvmStatic
    fun apply(control: AttachedSurfaceControl, transaction: SurfaceControl.Transaction) {
        if (control.applyTransactionOnDraw(transaction)) applied++
    }
}
