/*
 * Runs a full-screen dialog where the user writes sticker text or picks a ready quote, chooses a
 * colour and a typeface, and hands the result to a StickerTextListener. show or showWithText
 * creates the fragment, and onViewCreated wires the views. The colour and style pickers write into
 * the shared textColor and typeface fields. Both the done button and a tapped quote trim the text,
 * pass it to the listener, hide the keyboard and dismiss the dialog. setListener must be called on
 * the returned fragment before anything can be submitted.
 */
package com.ixrador.phootmk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrador.phootmk.R;
import com.ixrador.phootmk.a.CategoryClickListener;
import com.ixrador.phootmk.c.CategoryAdapter;
import com.ixrador.phootmk.c.ColorPickerAdapter;
import com.ixrador.phootmk.c.TextStyleAdapter;

/**
 * Implements CategoryClickListener so that the quotes list can submit a tapped quote directly,
 * through onCategorySelected.
 */
public class AddTextDialogFragment extends DialogFragment implements CategoryClickListener {


    /**
     * Each accepted submission calls exactly one of these methods. The styled variant is used only
     * after a typeface has been picked.
     */
    public interface StickerTextListener {
        void onTextSubmitted(String text, int color);

        void onStyledTextSubmitted(String string, int color, Typeface face);
    }

    private EditText editText;
    private InputMethodManager inputMethodManager;
    private TextView doneView;
    /**
     * Starts as colorPrimary in onViewCreated and changes only when the colour picker reports a
     * real colour.
     */
    private int textColor;
    private Context context;
    /**
     * Stays null until setListener is called. While it is null, every submission is refused with
     * the "Enter text" toast.
     */
    private StickerTextListener listener;

    /**
     * Tag under which showWithText adds the dialog to the activity's fragment manager.
     */
    public static final String TAG = "c";
    private ImageView colorButton;
    private ImageView textStyleButton;
    private RecyclerView quotesRecyclerView;
    /**
     * Stays null until a style is picked. Once set, it cannot be cleared here, so every later
     * submission goes through onStyledTextSubmitted.
     */
    private Typeface typeface;
    private CategoryAdapter quotesAdapter;
    private TextView quotesButton;
    private TextView headerText;
    private ImageView cross;
    private ImageView cancelButton;


    /**
     * Rows of the quotes panel, handed to CategoryAdapter. A tapped row arrives unchanged in
     * onCategorySelected.
     */
    String[] quotes={"When you go all over the world for work, your dream vacation is your bedroom.",
            "When you go all over the world for work, your dream vacation is your bedroom.",
            "I love seeing lingerie on the runway, but I personally think it's best to save it for the bedroom!",
            "If you're gonna fall apart, do it in your own bedroom.",
            "Growing up, I always wanted a bedroom of my own.",
            "Every child's bedroom is as important as a telescope orbiting the planet earth or a philosopher's study.",
            "It's okay to laugh in the bedroom so long as you don't point!",
            "Keep Calm and Go back to SLEEP!",
            "You rest the way you have made your bed.",
            "Don't give up your dreams, KEEP SLEEPING!",
            "One of the secrets of a long and fruitful life is to forgive everybody everything everynight before you go to bed.",
            "You've got to get up every morning with determination if you're going to go to bed with satisfaction.",
            "Your best T-shirt should be like your bed; it just feels like you are home when you are in it.",
            "Early to bed and early to rise makes a man healthy, wealthy and wise.",
            "Before you go to sleep, do not forget to say thanks for everything good that has happened to you in the last 24 hours."

    };



    public static AddTextDialogFragment show(AppCompatActivity appCompatActivity) {
        // Opens the dialog with empty text and white as the colour argument.
        return showWithText(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white));
    }

    /**
     * The arguments are kept by the fragment manager, and onViewCreated copies the text argument
     * into the edit field. The returned fragment has no listener yet.
     */
    public static AddTextDialogFragment showWithText(AppCompatActivity appCompatActivity, String inputText, int colorCode) {
        Bundle args = new Bundle();
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", colorCode);
        AddTextDialogFragment fragment = new AddTextDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Works with the window token of any view in the dialog's window, so callers pass whichever
     * view they have at hand.
     */
    public static void hideKeyboard(final Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setListener(StickerTextListener stickerTextListener) {
        listener = stickerTextListener;
    }

    @Override
    public void onCategorySelected(String text)  {
        String textStr = text.trim();
        if (TextUtils.isEmpty(textStr) || listener == null) {
            Toast.makeText(context,"Enter text for sticker.",Toast.LENGTH_LONG).show();
        } else {
            Log.d("TextFragment:","inside of on click inside fragment");
            // A null typeface selects the plain callback. Otherwise the picked face travels along
            // with the text and colour.
            if (typeface == null) {
                listener.onTextSubmitted(textStr, textColor);
            } else {
                listener.onStyledTextSubmitted(textStr, textColor, typeface);
            }
            // Closes the keyboard through both the stored manager and the helper before
            // dismissing, so no keyboard outlives the dialog.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            hideKeyboard(context,editText);
            dismiss();
        }



    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.add_text_dialog, viewGroup, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("HideKeyboard:", "insode pause of TextEditorfragment");
        if(getActivity()==null){

            Log.d("HideKeyboard:", "insode pause of TextEditorfragment is null");

        }
        hideKeyboard(context,editText);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog fills the screen, and only the layout's own background shows.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        context = rootView.getContext();



        editText = rootView.findViewById(R.id.add_text_edit_text);
        headerText = rootView.findViewById(R.id.tetheader);
        // Requires the fragment to be attached, because getActivity() is dereferenced directly.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        doneView = rootView.findViewById(R.id.add_text_done_tv);
        headerText.setVisibility(View.VISIBLE);


        RecyclerView rvTextColor = rootView.findViewById(R.id.add_text_color_picker_recycler_view);


        RecyclerView rvTextStyle = rootView.findViewById(R.id.add_text_style_picker_recycler_view);

        // The colour picker is a single horizontal strip, while the style picker below is a grid
        // of three columns.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        rvTextColor.setLayoutManager(layoutManager);
        rvTextColor.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        colorPickerAdapter.setListener(new ColorPickerAdapter.ColorPickedListener() {
            @Override
            public void onColorPicked(int colorCode) {
                // The "choose color" row reports its drawable id, which is no colour.
                if (colorCode != R.drawable.ic_chosecolor) {
                    textColor = colorCode;
                    editText.setTextColor(colorCode);
                }
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(rootView.getContext(),3);

        rvTextStyle.setLayoutManager(gridLayoutManager);
        rvTextStyle.setHasFixedSize(true);


        rvTextColor.setAdapter(colorPickerAdapter);
       TextStyleAdapter textStyleAdapter = new TextStyleAdapter(getActivity());
        textStyleAdapter.setListener(new TextStyleAdapter.TextStyleListener() {
            @Override
            public void onTypefacePicked(final Typeface typeface) {
                // Stored on the outer fragment so that the next submission uses the styled
                // callback. The edit field previews the face immediately.
                AddTextDialogFragment.this.typeface = typeface;
                editText.setTypeface(typeface);
            }
        });

        rvTextStyle.setAdapter(textStyleAdapter);
        colorButton=rootView.findViewById(R.id.colorpicker);


        textStyleButton=rootView.findViewById(R.id.textstylepicker);
       quotesButton=rootView.findViewById(R.id.quotesclick);
        cross=rootView.findViewById(R.id.cross);

        // Switches to the colour strip only when the style grid is showing. A tap while the colour
        // strip is already up does nothing.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



          if(rvTextStyle.getVisibility()==View.VISIBLE) {
             rvTextStyle.setVisibility(View.GONE);
              rvTextColor.setVisibility(View.VISIBLE);
          }

            }
        });


        // The mirror of the colour button: it swaps to the style grid only when the colour strip
        // is the visible panel.
        textStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rvTextColor.getVisibility()==View.VISIBLE){
                    rvTextColor.setVisibility(View.GONE);
                    rvTextStyle.setVisibility(View.VISIBLE);
                }

            }
        });

        cancelButton=rootView.findViewById(R.id.cancle);

        // Dismisses without calling the listener, so the text typed so far is discarded.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(context,view);
               dismiss();
            }
        });


        // getArguments() is non-null only for fragments created through showWithText.
        editText.setText(getArguments().getString("extra_input_text"));
        editText.setFocusable(true);
        // The edit field starts in colorPrimary until the picker changes it.
        textColor = getResources().getColor(R.color.colorPrimary);
        editText.setTextColor(textColor);
        // The keyboard opens with the dialog. The hideKeyboard calls on each exit path close it
        // again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TextFragment:","inside of on click inside fragment");
                // Whitespace-only input trims to an empty string and is rejected like empty input.
                String textStr = editText.getText().toString().trim();
                if (TextUtils.isEmpty(textStr) || listener == null) {

                    Toast.makeText(context,"Enter text for sticker.",Toast.LENGTH_LONG).show();
                } else {
                    Log.d("TextFragment:","inside of on click inside fragment");
                    if (typeface == null) {
                        listener.onTextSubmitted(textStr, textColor);
                    } else {
                        listener.onStyledTextSubmitted(textStr, textColor, typeface);
                    }
                    // The token comes from the tapped done view, which shares the dialog's window
                    // with the edit field.
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    hideKeyboard(context,view);
                    dismiss();
                }
            }
        });

    // Runs the colour button's handler once, so that if the layout starts with the style grid
    // showing, the colour strip replaces it.
    colorButton.callOnClick();


        quotesRecyclerView=rootView.findViewById(R.id.quotesrecyclerview);

        // Passes this fragment as the click listener, so a tapped quote goes straight to
        // onCategorySelected.
        quotesAdapter=new CategoryAdapter(context, quotes,this);
              quotesRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        quotesRecyclerView.setAdapter(quotesAdapter);

     // Lays the quotes list over the dialog. The keyboard is closed so it does not cover the list.
     quotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                quotesRecyclerView.setVisibility(View.VISIBLE);
                // The header keeps its space while the quotes show.
                headerText.setVisibility(View.INVISIBLE);
                hideKeyboard(context,view);



            }
        });

     // Works as a two-step close: with the quotes panel open it only hides the panel and restores
     // the header, otherwise it dismisses the dialog.
     cross.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             if(quotesRecyclerView.getVisibility()==View.VISIBLE){
                 quotesRecyclerView.setVisibility(View.GONE);
                 headerText.setVisibility(View.VISIBLE);
               hideKeyboard(context,view);
             }

             else
             {
                 hideKeyboard(context,view);
                 dismiss();
             }

         }
     });







    }
}
