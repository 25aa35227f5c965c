package com.veltanor.scienceediting.journal.pdfviewer;

import android.app.Activity;

public class MuPDFActivity extends Activity {
}
