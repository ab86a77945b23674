package pl.bramevex.smartzoo.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockDialogFragment;

import pl.bramevex.smartzoo.R;

/**
 * Format dialogów, jako fragment dialogowy
 *
 *
 * @see SherlockDialogFragment
 */
public class CommonDialogFragment extends SherlockDialogFragment {


    private static final String MSG_KEY = "internet_alert_msg";

    /**
     * Wiadomość
     */
    private String message;
    /**
     * Tytuł
     */
    private String title;
    /**
     * Hanlder do ustawienia. odpowiedzi, czyli informacji o tym gdzie kliknięto
     */
    private Handler parentHandler;

    /**
     * Etykieta na przycisku
     */
    private String neutralButtonLabel;
    /**
     * Akcja wywolana po kliknieciu na przycisk
     */
    private int neutralButtonHandlerAction;
    /**
     * Włączenie przycisku negatywnego
     */
    private boolean showNegativeButton = false;
    /**
     * Określenie czy przycisk neutralny, to akcja na do wykonania
     */
    private boolean neutralButtonWasClicked = false;
    /**
     * Negawtywne przyciski
     */
    private String negativeButtonLabel;
    /**
     * Negatywne przyciski
     */
    private int negativeButtonHandlerAction;

    /**
     * Ustawienie domyślnych parametrów dialogu, szczególnie tych do negatywnych i neutralnych przycisków.
     *
     * @param ctx Kontekst
     * @return Inicjalizację obiektu
     * @see Context
     */
    public static CommonDialogFragment newInstance(Context ctx) {

        // The defaults describe the no-internet alert. Callers can replace any of them through the
        // chained setters before showing the dialog.
        CommonDialogFragment frag = new CommonDialogFragment();

        frag.title = ctx.getString(R.string.brak_po_czenia_z_internetem);
        frag.message = ctx.getString(R.string.wymagana_delta_mag);
        frag.neutralButtonLabel = ctx.getString(R.string.tak);
        frag.negativeButtonLabel = ctx.getString(R.string.anuluj);


        return frag;
    }


    /**
     * Przygotowanie oraz wyświetlenie dialogu
     *
     * @param savedInstanceState Stan którego mamy się trzymać
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The neutral button reports neutralButtonHandlerAction. It marks itself clicked only when
        // a handler is set, and only then is the dismiss report suppressed.
        AlertDialog.Builder ad = new AlertDialog.Builder(getSherlockActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(neutralButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (parentHandler != null) {
                            parentHandler.sendEmptyMessage(neutralButtonHandlerAction);
                            neutralButtonWasClicked = true;
                        }
                    }
                });

        // The negative button has no action of its own. Closing by this button, by back or by
        // touching outside all reach onDismiss and report the negative action there.
        if (showNegativeButton) {
            ad = ad.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        }

        return ad.create();

    }


    /**
     * Obsługa zamykania okienka
     *
     * @param dialog Interfejs do zamykania
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With a handler set, each close sends exactly one of the two codes: neutral on a neutral
        // click, the negative code otherwise. An action that was never set is sent as 0.
        if (neutralButtonWasClicked == false && parentHandler != null) {
            parentHandler.sendEmptyMessage(negativeButtonHandlerAction);
        }
    }


    /**
     * Ustawienie treśći.
     *
     * @param message Treść
     * @return fragment
     */
    public CommonDialogFragment setMessage(String message) {
        // Every setter returns this so calls can be chained.
        this.message = message;
        return this;
    }

    /**
     * Ustawienie tytuły
     *
     * @param title Tytuł
     * @return fragment
     */
    public CommonDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param parentHandler Handler do przekazywania wyników z tego co kliknął użytkownik, do activity, która
     *                      wywołała dialog
     * @return fragment
     * @see Handler
     */
    public CommonDialogFragment setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
        return this;
    }


    /**
     * Ustawienie etykiet na neutralnym przycisku
     *
     * @param neutralButtonLabel Afirmatywne przyciski *
     * @return fragment
     */
    public CommonDialogFragment setNeutralButtonLabel(String neutralButtonLabel) {
        this.neutralButtonLabel = neutralButtonLabel;
        return this;
    }

    /**
     * Ustawienie etykiet na negatywnym przycisku
     *
     * @param negativeButtonLabel Negatywny przycisk
     * @return fragment
     */
    public CommonDialogFragment setNegativeButtonLabel(String negativeButtonLabel) {
        this.negativeButtonLabel = negativeButtonLabel;
        return this;
    }


    /**
     * określanie akcji dla jakiegoś tam przycisku
     *
     * @param neutralButtonHandlerAction Handler
     * @return fragment
     * @see Handler
     */
    public CommonDialogFragment setNeutralButtonHandlerAction(int neutralButtonHandlerAction) {
        this.neutralButtonHandlerAction = neutralButtonHandlerAction;
        return this;
    }

    /**
     * Określenie akcji dla negatywnego przycisku
     *
     * @param negativeButtonHandlerAction Handler
     * @return fragment
     * @see Handler
     */
    public CommonDialogFragment setNegativeButtonHandlerAction(int negativeButtonHandlerAction) {
        this.negativeButtonHandlerAction = negativeButtonHandlerAction;
        return this;
    }

    /**
     * Włączenie wyświetlania negatywnego przycisku
     *
     * @param showNegativeButton Włączenie/ wyłączenie
     * @return fragment
     */
    public CommonDialogFragment setShowNegativeButton(boolean showNegativeButton) {
        this.showNegativeButton = showNegativeButton;
        return this;
    }


}
