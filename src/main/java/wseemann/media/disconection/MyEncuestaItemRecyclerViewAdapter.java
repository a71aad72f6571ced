/*
 * Binds survey options to RecyclerView rows, inflating one fragment_encuestaitem view per option.
 * Each row shows the option's name and, when show_result is 1, its percentage. A tap passes the
 * row's current item and its holder to the list fragment's listener; with no listener, taps are
 * ignored.
 */
package wseemann.media.disconection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import wseemann.media.disconection.EncuestaFragment.OnListFragmentInteractionListener;
import wseemann.media.disconection.Models.EncuestaItem;

public class MyEncuestaItemRecyclerViewAdapter extends RecyclerView.Adapter<MyEncuestaItemRecyclerViewAdapter.ViewHolder> {

    private List<EncuestaItem> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final Context context;

    public MyEncuestaItemRecyclerViewAdapter(List<EncuestaItem> items, OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_encuestaitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item, so the click handler reads the item at tap time, not at
        // bind time.
        holder.mItem = mValues.get(position);
        holder.mNombreView.setText(holder.mItem.nombre);
        // The empty text is needed because holders are reused: a row that showed 40% would
        // otherwise keep showing it. Example: porcentaje 40 with show_result 1 gives "40%", while
        // show_result 0 gives "".
        holder.mPorcentajeView.setText(holder.mItem.show_result == 1 ? holder.mItem.porcentaje + "%" : "");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * This only swaps the list and calls no notify method. Rows on screen keep their old binding
     * until the adapter is notified.
     */
    public void updateItems(List<EncuestaItem> items) {
        mValues = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNombreView;
        public final TextView mPorcentajeView;
        public EncuestaItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNombreView = view.findViewById(R.id.nombre);
            mPorcentajeView = view.findViewById(R.id.porcentaje);
        }
    }
}
