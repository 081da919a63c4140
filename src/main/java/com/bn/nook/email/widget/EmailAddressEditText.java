package com.bn.nook.email.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.bn.nook.content.FlowLayout;
import com.bn.nook.email.EmailAddressValidator;
import com.bn.nook.email.R;
import com.bn.nook.email.mail.Address;
import com.bn.nook.model.ContactData;
import com.bn.nook.util.LaunchUtils;

import java.util.ArrayList;

/**
 * An email editor que será integrada dentro de uma caixa de texto.
 */
public class EmailAddressEditText extends FrameLayout {

	// ------------------------------------------------------------------------
	// ---------------------------< classe aninhada >------------------------
	// ------------------------------------------------------------------------
	// region classe aninhada

	// region enumerador de tipos

	private enum TokenType {
		/**
		 * Separator covers text between addresses, such as ", ". It has no contact and never
		 * reacts to selection.
		 */
		ValidAddress, InvalidAddress, Separator
	}

	// endregion

	// region implementação de token

	private class Token {
		/**
		 * Start and end offsets of the whole token in the text. Every line segment of a wrapped
		 * address stores the same range.
		 */
		private int mFrom; // deslocamento início
		private int mTo; // deslocamento fim
		private TokenType mTokenType;
		private String mEmail;
		private String mName;

		public Token(int from, int to, TokenType tokenType, String email,
				String name) {
			this.mFrom = from;
			this.mTo = to;
			this.mTokenType = tokenType;
			this.mEmail = email;
			this.mName = name;
		}

		/**
		 * Returns true only when this call launched a contact activity. launchOccurred is true
		 * once an earlier token launched, and while it is true no launch is tried.
		 */
		public boolean process(int selection, View view,
				boolean launchOccurred) {
			boolean result = false;
			if (mTokenType == TokenType.Separator)
				return false;
			// Both ends are inclusive, so a caret right after the last character counts as inside.
			// A selection of -1 is outside every token and makes all buttons visible.
			if (mFrom <= selection && selection <= mTo) {
				if (mTokenType == TokenType.InvalidAddress)
					view.setVisibility(View.INVISIBLE);
				else {
					// A tap on a visible valid button hides it so the raw text shows for editing
					// and opens the contact once. A tap on an already hidden button does nothing.
					int visibility = view.getVisibility();
					if (visibility == View.VISIBLE) {
						// mostra o texto
						view.setVisibility(View.INVISIBLE);
						// se não aconteceu lançamento anteriormente, tenta
						// carregar um contato
						if (!launchOccurred) {
							ContactData user = new ContactData(mName, mEmail);
							// dispara a nova activity
							try {
								LaunchUtils.launchContactInformationActivity(
										getContext(), user);
								result = true;
							} catch (ActivityNotFoundException e) {
								Log.e(TAG,
										"Failed to launch contact information activity",
										e);
							}
						}
					}
				}
			} else {
				view.setVisibility(View.VISIBLE);
			}
			return result;
		}
	}

	// endregion

	// region listener que trata eventos de view

	private class ViewEventsListener implements MultiAutoCompleteTextView2.OnChangeListener,
			View.OnFocusChangeListener, TextWatcher {

		@Override
		public void onSelectionChanged(View view, int selStart, int selEnd) {
			// mOnClickProcessed is cleared only by an intercepted ACTION_UP. So only a tap
			// schedules a launch, and cursor moves from typing do not.
			if (view.getId() == mAddress.getId() && !mOnClickProcessed) {
				// inicia lançamento, mas com um delay
				mHandler.launchContact();
			}
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Mirrors the text field's scroll so the buttons stay over the text they cover.
			mHighlightsContainer.scrollTo(l, t);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == mAddress.getId()) {
				// envia o evento ao listener
				if (mAddressFocusChangeListener != null)
					mAddressFocusChangeListener.onFocusChange(v, hasFocus);
				if (!hasFocus) {
					// força todos os botões a mostrar
					int nn = mHighlightsContainer.getChildCount();
					for (int n = 0; n != nn; ++n) {
						View button = mHighlightsContainer.getChildAt(n);
						((Token) button.getTag()).process(-1, button, true);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Width 0 means not laid out yet; the first size change rebuilds then. Text changed
			// while another field has focus is rebuilt too.
			if (mAddress.getWidth() != 0) {
				// reconstrói os botões com atraso
				mHandler.rebuildAddressButtons();

			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// endregion

	// region gerenciador de delay

	private class DelayHandler extends Handler {

		private final static long DELAY = 200;
		private final static int LAUNCH_CONTACT = 1;
		private final static int REBUILD_ADDRESS_BUTTONS = 2;

		// envia um P/ iniciar lançamento de mensagem
		public void launchContact() {
			// Removing the pending message first debounces. Calls closer than DELAY collapse into
			// one that runs 200 ms after the last call.
			removeMessages(LAUNCH_CONTACT);
			Message m = obtainMessage(LAUNCH_CONTACT);
			sendMessageDelayed(m, DELAY);
		}

		// envia um P/ reconstruir os labels
		public void rebuildAddressButtons() {
			removeMessages(REBUILD_ADDRESS_BUTTONS);
			Message m = obtainMessage(REBUILD_ADDRESS_BUTTONS);
			sendMessageDelayed(m, DELAY);
		}

		// manipulador da mensagem
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LAUNCH_CONTACT:
				// marca como completado
				mOnClickProcessed = true;
				// recupera informação posicional
				int selStart = mAddress.getSelectionStart();
				boolean launchOccurred = false;
				// processa os botões de destino
				int nn = mHighlightsContainer.getChildCount();
				for (int n = 0; n != nn; ++n) {
					View button = mHighlightsContainer.getChildAt(n);
					Token token = ((Token) button.getTag());
					// envia ao token e informa se o lançamento ocorreu ou não
					launchOccurred = token.process(selStart, button,
							launchOccurred) || launchOccurred;
				}
				break;
			case REBUILD_ADDRESS_BUTTONS:
				// remerge os botões de endereço
				EmailAddressEditText.this.rebuildAddressButtons();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	// endregion

	// endregion

	// ------------------------------------------------------------------------
	// -----------------------< manipuladores de eventos >--------------------
	// ------------------------------------------------------------------------
	// region implementação de eventos

	private ViewEventsListener mEventsListener = new ViewEventsListener();

	private final DelayHandler mHandler = new DelayHandler();

	private boolean mOnClickProcessed = true;

	// endregion

	// ------------------------------------------------------------------------
	// -------------------------< membros de instância >-----------------------
	// ------------------------------------------------------------------------
	// region membros de instância

	private static final AutoCompleteTextView.Validator sValidator = new EmailAddressValidator();

	private static final MultiAutoCompleteTextView.Tokenizer sTokenizer = new Rfc822Tokenizer();

	private static final FlowLayout.LayoutParams sDefaultFlowParams = FlowLayout.LayoutParams.generateDefaultLayoutParams();

	// forces a line break before the view
	private static final FlowLayout.LayoutParams sForceNewLineFlowParams = new FlowLayout.LayoutParams(
			0,
			0,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			1);

	private MultiAutoCompleteTextView2 mAddress;

	private FlowLayout mHighlightsContainer;

	private View.OnFocusChangeListener mAddressFocusChangeListener;

	// region métodos privados

	private static final String TAG = EmailAddressEditText.class
			.getSimpleName();

	private void createFloatingControls(Editable editable, Layout layout,
			int from, int to, String address) {
		// Callers pass a non-empty range, because to - 1 must be the token's last character.
		assert to > from;
		int lineFrom = layout.getLineForOffset(from);
		int lineTo = layout.getLineForOffset(to - 1);
		// Walks lines from the token's last line back to its first, one button per line segment.
		// For a token on lines 2–3, line 3 goes from the line start to to, then line 2 goes from
		// from to the line end.
		for (int nn = lineTo + 1, toInLine = to; nn != lineFrom; toInLine = layout
				.getLineEnd(--nn - 1)) {
			int fromInLine = Math.max(from, layout.getLineStart(nn - 1));
			CharSequence displayText = editable.subSequence(fromInLine,
					toInLine);
			// remove espaços em branco no fim do botão
			if (toInLine == layout.getLineEnd(nn - 1)) {
				int length;
				for (length = displayText.length(); length > 0
						&& displayText.charAt(length - 1) <= ' '; --length) {
				}
				displayText = displayText.subSequence(0, length);
			}
			// cria o botão para o texto exibido
			if (!TextUtils.isEmpty(displayText)) {
				// cria o text view
				TextView view = new TextView(getContext());
				view.setText(displayText);
				// define as propriedades
				Typeface typeface = Typeface.create("gill_sans", Typeface.NORMAL);
				view.setTypeface(typeface);
				view.setTextColor(getContext().getResources()
						.getColor(R.color.email_create_content));
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
				// calcula o tipo e informação personalizada do botão... nome,
				// email, status
				TokenType tokenType = TokenType.Separator;
				String email = null;
				String name = null;
				// A null address marks a separator. Otherwise the text is invalid unless parsing
				// yields a first address with a non-empty address part.
				if (address != null) {
					tokenType = TokenType.InvalidAddress;
					Address[] addresses = Address.parse(address);
					if (addresses.length > 0) {
						if (!TextUtils.isEmpty(addresses[0].getAddress())) {
							tokenType = TokenType.ValidAddress;
							email = addresses[0].getAddress();
							name = addresses[0].getPersonal();
						}
					}
				}
				// according to type set properties
				switch (tokenType) {
				case Separator: {
					view.setVisibility(View.INVISIBLE);
					break;
				}
				case InvalidAddress: {
					if (mAddress.getSelectionStart() >= from
							&& mAddress.getSelectionEnd() <= to) {
						view.setVisibility(View.INVISIBLE);
					}
					view.setBackgroundResource(R.drawable.a_contact_name_button_error);
					break;
				}
				case ValidAddress: {
					if (mAddress.getSelectionStart() >= from
							&& mAddress.getSelectionEnd() <= to) {
						view.setVisibility(View.INVISIBLE);
					}
					view.setBackgroundResource(R.drawable.a_contact_name_button);
					break;
				}
				}
				FlowLayout.LayoutParams params = sDefaultFlowParams;
				// A segment that starts a wrapped line (not offset 0) forces a line break, so
				// buttons follow the text's line breaks.
				if (fromInLine != 0
						&& fromInLine == layout.getLineStart(nn - 1)) {
					// força quebras de linha
					params = sForceNewLineFlowParams;
				}
				// armazena um token, atualiza as propriedades
				view.setTag(new Token(from, to, tokenType, email, name));
				// adiciona a view - CausesLyt
				mHighlightsContainer.addView(view, 0, params);
			}
		}
	}

	// reconstrói os botões do destinatário e os email
	private void rebuildAddressButtons() {
		// obtém o lyt
		Layout layout = mAddress.getLayout();
		// Before first layout there are no line offsets, so existing buttons are left untouched.
		if (layout == null)
			return;
		// remove todos os botões existentes primeiro
		mHighlightsContainer.removeAllViews();
		// constrói os botões
		Editable editable = mAddress.getText();
		int i, from, to;
		for (i = editable.length(); i > 0; i = from) {
			from = sTokenizer.findTokenStart(editable, i);
			// constrói a região de texto que não possui o nome do destinatário
			to = sTokenizer.findTokenEnd(editable, from);
			if (to != i) {
				createFloatingControls(editable, layout, to, i, null);
			}
			// constrói a região do nome do destinatário
			if (from != to) {
				CharSequence address = editable.subSequence(from, to);
				createFloatingControls(editable, layout, from, to,
						address.toString());
			}
		}
	}

	// endregion

	// endregion

	// ------------------------------------------------------------------------
	// -------------------< construtor(es) & inicializador(es) >---------------
	// ------------------------------------------------------------------------
	// region construtor(es) & inicializador(es)

	public EmailAddressEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.email_address_edit_text, this);
	}

	// endregion

	// ------------------------------------------------------------------------
	// ----------------------< propriedades públicas >-------------------------
	// ------------------------------------------------------------------------
	// region propriedades públicas

	// region métodos públicos

	// region add address(es)

	public void addAddress(CharSequence address) {
		// Each address ends with ", ", so the tokenizer sees it as complete and a separator
		// follows it.
		mAddress.append(address + ", ");
	}

	public void addAddresses(String[] addresses) {
		if (addresses != null) {
			for (String a : addresses) {
				addAddress(a);
			}
		}
	}

	public void addAddresses(Address[] addresses) {
		if (addresses != null) {
			for (Address a : addresses) {
				addAddress(a.toString());
			}
		}
	}

	/**
	 * Add one or more addresess, but only if they're not already present. Also
	 * populate a list of all addresses that have been "seen" by this object,
	 * whether or not they were added.
	 * 
	 * @param addrs
	 *            String list of addresses, packed piecemeal.
	 * @param ourAddress
	 *            Use this as our reference for testing equality
	 * @param addrList
	 *            The list of addresses that have already been used.
	 * @return Returns true if at least one address was added.
	 */
	public boolean safeAddAddresses(String addrs, String ourAddress,
			ArrayList<Address> addrList) {
		boolean addressAdded = false;
		// Addresses matching ourAddress, ignoring case, are skipped and not recorded. addrList is
		// read and extended, so callers can share it across calls to drop duplicates.
		for (Address address : Address.unpack(addrs)) {
			if (address.getAddress().equalsIgnoreCase(ourAddress))
				continue;
			if (!addrList.contains(address)) {
				addrList.add(address);
				// note we use the toString here, not the packed format here.
				// That way, the user can see if they
				// are adding a duplicate name or not. Especially, they can see
				// if they are adding a name when they
				// didn't intend to.
				addAddress(address.toString());
				addressAdded = true;
			}
		}
		return addressAdded;
	}

	// endregion

	public String getPackedAddresses() {
		// Text is trimmed before parsing so a trailing ", " left by addAddress is dropped.
		Address[] addresses = Address.parse(mAddress.getText().toString()
				.trim());
		return Address.pack(addresses);
	}

	public boolean isAllValidAddresses() {
		boolean allValid = true;
		String unpackedAddresses = mAddress.getText().toString().trim();
		if (!Address.isAllValid(unpackedAddresses))
			allValid = false;
		return allValid;
	}

	public boolean isEmpty() {
		// Raw length, so text of only ", " counts as non-empty even when hasAddresses() is false.
		return mAddress.getText().length() == 0;
	}

	public String getAddresses() {
		return mAddress.getText().toString();
	}

	public void setEmpty() {
		mAddress.setText(null);
	}

	public boolean hasAddresses() {
		Address[] addresses = Address.parse(mAddress.getText().toString()
				.trim());
		return addresses.length != 0;
	}

	public boolean isAddressFocused() {
		return mAddress.isFocused();
	}
	
	/**
	 * Stores the listener rather than replacing the inner field's listener, which must stay
	 * mEventsListener. It is forwarded only for the address field.
	 */
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		mAddressFocusChangeListener = l;
	}

	// endregion

	// ------------------------------------------------------------------------
	// --------------------< manipulação de eventos comp a >------------------
	// ------------------------------------------------------------------------
	// region implementação de classes & eventos do componente

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// obtem o endereço edit text
		mAddress = (MultiAutoCompleteTextView2) findViewById(R.id.address_text_view);
		mAddress.setValidator(sValidator);
		mAddress.setTokenizer(sTokenizer);
		mAddress.addTextChangedListener(mEventsListener);
		mAddress.setOnSelectionChanged(mEventsListener);
		mAddress.setOnFocusChangeListener(mEventsListener);
		mHighlightsContainer = (FlowLayout) findViewById(R.id.highlights_container);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With text present, a second measure pass caps the height at the address field's height,
		// keeping the parent's mode.
		if (mAddress != null) {
			Editable edit = mAddress.getText();
			// Check whether the EditText has any text, or is empty.
			if (edit.length() > 0) {
				// Measure again using the measured height of the address field
				super.onMeasure(
						widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(
								mAddress.getMeasuredHeight(),
								MeasureSpec.getMode(heightMeasureSpec)));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only an intercepted ACTION_UP arms a contact launch. The next selection change then
		// counts as a tap.
		if (ev.getAction() == MotionEvent.ACTION_UP)
			mOnClickProcessed = false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Line wrapping depends on size, so the buttons are rebuilt after any change.
		if (oldw != w || oldh != h) {
			mHandler.rebuildAddressButtons();
		}
	}

	// endregion

	// ------------------------------------------------------------------------
	// ---------------------------< métodos >--------------------------
	// ------------------------------------------------------------------------
	// region edittext redirected methods

	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		mAddress.setAdapter(adapter);

	}

	public void addTextChangedListener(TextWatcher watcher) {
		mAddress.addTextChangedListener(watcher);
	}

	// endregion

}
