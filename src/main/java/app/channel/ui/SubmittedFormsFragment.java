/*
 * Lists the forms submitted in one channel, read from ChannelDatabase, with the host activity's
 * shared search box filtering them by title. The list is reloaded on every resume and whenever
 * KastActivity reports a deletion. Opening a form starts KastActivity and passes the ids of all
 * loaded forms as a bracketed list.
 */
package app.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import adapter.FormListAdapter;
import app.channel.model.KastMessage;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Locale;

public class SubmittedFormsFragment extends Fragment {
	
	private View rootView;
	private ArrayList<KastMessage> forms;
	FormListAdapter adapter;
	private int position;
	private ListView listView;
	/**
	 * Set in onAttach, which runs before onCreateView, so loadForms and the adapter can use it.
	 */
	private Context context;
	/**
	 * Server id of the channel. loadForms maps it to the local id.
	 */
	private long channelServerId = 0;
	private SearchTextWatcher searchTextWatcher;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_form_list, container, false);
		position = getArguments().getInt("position", 0);
		channelServerId = getArguments().getLong("channelserverid", 0);
		// setupListView loads the forms and builds the adapter, so both exist before any search
		// listener is bound.
		setupListView();
		bindSearchListeners();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded from the database on every resume, so on first display it is loaded
		// both here and in setupListView.
		refreshList();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
	
	private void bindSearchListeners() {
		((EditText)requireActivity().findViewById(R.id.home_search_txt)).setText("");
		requireActivity().findViewById(R.id.home_search_btn).setOnClickListener(new FormSearchClickListener(this));
		requireActivity().findViewById(R.id.clearBtn).setOnClickListener(new FormClearClickListener(this));
		((EditText)requireActivity().findViewById(R.id.home_search_txt)).setOnEditorActionListener(new FormSearchActionListener(this));
		searchTextWatcher = new SearchTextWatcher(this);
		((EditText)requireActivity().findViewById(R.id.home_search_txt)).addTextChangedListener(searchTextWatcher);
	}
	
	@Override
	public void onDestroyView() {
		EditText searchText = requireActivity().findViewById(R.id.home_search_txt);
		if(searchTextWatcher != null && searchText != null) {
			// Removing the watcher stops the shared search field from reporting text changes to
			// this fragment after its view is gone.
			searchText.removeTextChangedListener(searchTextWatcher);
			searchTextWatcher = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * An empty keyword shows the full list. Title and keyword are compared in lower case. Nothing
	 * happens until forms has been loaded.
	 */
	public void filterForms(String keyword) {
		ArrayList<KastMessage> filteredResults;
		
		if(forms != null) {
			if(keyword.isEmpty()) {
				adapter.setItems(forms);
			} else {
				filteredResults = new ArrayList<>();
				for(KastMessage formResponse : forms) {
					if(formResponse.title.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()))) {
						filteredResults.add(formResponse);
					}
				}
				adapter.setItems(filteredResults);
			}
		}
	}
	
	private ArrayList<KastMessage> loadForms(long channelId) {
		ChannelDatabase db = new ChannelDatabase(context);
		// The id passed in is the server id, and getLocalChannelId converts it before the query.
		return db.getSubmittedForms(db.getLocalChannelId(channelId));
	}
	
	private void setupListView() {
		
		listView = (ListView)rootView.findViewById(R.id.lv_form_list);
		rootView.findViewById(R.id.scroll_containor).setVisibility(View.GONE);
		
		IconTextView emptyView = (IconTextView)rootView.findViewById(R.id.emptyView);
		
		emptyView.setText(R.string.no_forms_submitted);
		refreshList();
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new SearchItemClickListener(this));
	}
	
	void refreshList() {
		forms = loadForms(channelServerId);
		// Each refresh builds a new adapter and installs it on the list.
		adapter = new FormListAdapter(context,false,null,forms, channelServerId);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Clears any filter so the full list shows, without changing the search text.
		filterForms("");
	}
	
	public String buildIdString() {
		String str = "";
		for (KastMessage km : forms) {
			str = str + km.kastId + ",";
		}
		// Drops the trailing comma and wraps the ids in parentheses. For example, ids 5 and 9 give
		// "5,9," and then "(5,9)". At least one form is needed, since an empty string has no comma
		// to strip.
		str = "(" + str.substring(0, str.length() - 1) + ")";
		return str;
	}
	
	// Entry point for the list's item click listener.
	static void openFormFromList(SubmittedFormsFragment fragment, KastMessage form) {
		fragment.openForm(form);
	}
	
	void openForm(KastMessage form) {
		Intent intent = new Intent(context, KastActivity.class);
		intent.putExtra("kastID", form.kastId);
		intent.putExtra("channelID", 0);
		intent.putExtra("requestFrom", "SubmittedForms");
		// The size check keeps buildIdString from running on an empty list. With no forms, "()" is
		// sent.
		if(forms.size()>0) {
			intent.putExtra("idString", buildIdString());
		}else {
			intent.putExtra("idString", "()");
		}
		// Request code 1401 is matched in onActivityResult.
		startActivityForResult(intent, 1401);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Only a deletion reported with an OK result reloads the list.
		if(resultCode == -1 && requestCode == 1401){
			boolean isDeleted = data.getBooleanExtra("isKastDeleted", false);
			if (isDeleted) {
				refreshList();
			}
		}
	}
}
