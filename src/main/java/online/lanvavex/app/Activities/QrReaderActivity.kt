package online.lanvavex.app.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * The QR reader behind the map's QR button: a full-screen ZXing scanner that returns the first code
 * it reads under QR_CODE_ARG with RESULT_OK. Leaving it any other way gives the default canceled
 * result.
 */
class QrReaderActivity : BaseLanvavexActivity(), ZXingScannerView.ResultHandler {
    companion object {
        const val QR_CODE_ARG = "qrCode"
    }

    private lateinit var scannerView: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldAbort()) return

        scannerView = ZXingScannerView(this)
        setContentView(scannerView)
    }

    override fun onResume() {
        super.onResume()
        // The camera runs only while the screen is in front. It is started here and released in
        // onPause.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
    }

    override fun handleResult(result: Result) {
        // The decoded text is returned as read, without any check. Finishing ends the scan after
        // the first code.
        setResult(Activity.RESULT_OK, Intent().putExtra(QR_CODE_ARG, result.text))
        finish()
    }
}
