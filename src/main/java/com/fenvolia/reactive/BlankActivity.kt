package com.fenvolia.reactive

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenvolia.common.App
import java.util.concurrent.ConcurrentLinkedQueue

private val pendingBlocks = ConcurrentLinkedQueue<(BlankActivity) -> Unit>()

/**
 * Starts a BlankActivity (as a new task) and runs the block with it once it is created.
 */
fun runInBlankActivity(block: (BlankActivity) -> Unit) {
    pendingBlocks.add(block)
    App.context.startActivity(Intent(App.context, BlankActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * A plain activity that runs the pending blocks with itself. It closes once a permission request
 * it made is answered; whoever starts something else from it finishes it.
 */
class BlankActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        while (true) (pendingBlocks.poll() ?: break)(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) = finish()
}
