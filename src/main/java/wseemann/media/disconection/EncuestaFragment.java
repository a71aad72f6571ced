/*
 * Shows one survey as a scrolling list of its options, with the survey title rendered from HTML
 * and a close button. The host passes the survey as a Serializable "encuesta" argument, and
 * onCreateView reads it. Taps on options go through the adapter to the listener that onAttach
 * takes from the host. Close clicks call MainActivity directly. After a vote, the host calls
 * ShowResult to swap in the result items and reveal the close button.
 */
package wseemann.media.disconection;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wseemann.media.disconection.Models.Encuesta;
import wseemann.media.disconection.Models.EncuestaItem;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class EncuestaFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * With the default of 1, onCreateView uses a linear list; only values above 1 produce a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private List<EncuestaItem> items = new ArrayList();
    View view;
    private MyEncuestaItemRecyclerViewAdapter adapter;
    ImageView encuesta_close;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EncuestaFragment() {
    }

    /**
     * Only the column count goes into the arguments here.
     */
    @SuppressWarnings("unused")
    public static EncuestaFragment newInstance(int columnCount) {
        EncuestaFragment fragment = new EncuestaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_encuestaitem_list, container, false);
        // Needs an "encuesta" argument; MainActivity.setEncuesta supplies it before committing the
        // fragment.
        Encuesta encuesta = (Encuesta) getArguments().getSerializable("encuesta");
        items = encuesta.items;
        TextView nombre = view.findViewById(R.id.encuesta_nombre);
        // API 24 and later take the flags overload of fromHtml; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            nombre.setText(Html.fromHtml(encuesta.nombre,Html.FROM_HTML_MODE_COMPACT));
        } else{
            //noinspection RestrictedApi
            nombre.setText(Html.fromHtml(encuesta.nombre));
        }
        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list_rv);

        // A count of 0, 1 or a negative value gives a linear list; 3, for example, gives a
        // three-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // mListener was set in onAttach, which runs before onCreateView, so the adapter gets the
        // host as its listener.
        adapter = new MyEncuestaItemRecyclerViewAdapter(items, mListener,getContext());

        recyclerView.setAdapter(adapter);
        encuesta_close = view.findViewById(R.id.close_encuesta);
        // The size check keeps an empty list from throwing; the button shows only when the first
        // item already has results (show_result 1).
        if (items.size() > 0 && items.get(0).show_result == 1) {
            encuesta_close.setVisibility(View.VISIBLE);
        } else {
            encuesta_close.setVisibility(View.GONE);
        }
        // Casts the host to MainActivity, so this fragment works only inside that activity.
        encuesta_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onCloseEncuestaClick();
            }
        });

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later, when a tap would need the listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Call only after onCreateView has run, because adapter and encuesta_close are set there.
     */
    public void ShowResult(List<EncuestaItem> items) {
        this.items = items;
        adapter.updateItems(items);
        adapter.notifyDataSetChanged();
        encuesta_close.setVisibility(View.VISIBLE);
    }




    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * The holder of the tapped row is passed along with the item.
         */
        void  onListFragmentInteraction(EncuestaItem item,MyEncuestaItemRecyclerViewAdapter.ViewHolder holder);
    }
}
