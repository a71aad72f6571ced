/*
 * Dialog helper bound to one Context. It shows a modal "Loading" progress dialog that
 * DismissLoading closes. It also shows an email prompt for contest votes, which checks the address
 * before calling back with the chosen option.
 */
package wseemann.media.disconection.libs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import wseemann.media.disconection.Models.EncuestaItem;
import wseemann.media.disconection.interfaces.GetEmailConcurso;

public class Alert {
    private final Context context;
    /**
     * Only the latest progress dialog is kept, so calling Loading twice leaves the first one open.
     */
    private ProgressDialog loading;

    public Alert(Context context) {
        this.context = context;
    }

    public void Loading() {
        loading = ProgressDialog.show(context, null, "Loading");
    }

    public void DismissLoading() {
        // Calling this before Loading does nothing.
        if (loading != null) {
            loading.dismiss();
        }
    }

    /** Asks for an email; only a valid one reaches callback.SetEmail, with item. */
    public void ShowConcurso(String message, String title, final GetEmailConcurso callback, final EncuestaItem item) {
        final EditText email = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(email)
                .setPositiveButton("Votar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String texto = email.getText().toString().trim();
                        // The text is trimmed first; an empty or malformed address shows a toast
                        // and sends no vote.
                        if (Patterns.EMAIL_ADDRESS.matcher(texto).matches()) {
                            callback.SetEmail(texto, item);
                        } else {
                            Toast.makeText(context, "Email no válido: no se votó", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }
}
