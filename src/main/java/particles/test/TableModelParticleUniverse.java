/*
 * Extends ParticleUniverse with two Swing table models, one for particles and one for global
 * homogeneous fields. The universe's add and remove overrides call the super method and then fire
 * the matching table event so a JTable stays in step. The particle model reads rows by index from
 * the universe, and its edits write straight back to the Particle or to the universe's field list.
 * The field model rebuilds its row list from getGlobalFields on every call.
 */
package particles.test;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import particles.api.ForceField;
import particles.api.GlobalHomogenousField;
import particles.api.Particle;
import particles.api.ParticleUniverse;

/**
 * Testovaci trida ktera dedi od standardni ParticleUniverse,
 * doplnena o datovy model (tabulku) aby se mohla zobrazit v JTabulce.
 *
 */
public class TableModelParticleUniverse extends ParticleUniverse {
	
	ParticleTableModel model = new ParticleTableModel();
	GlobalFieldTableModel globalFieldModel = new GlobalFieldTableModel();
	/**
	 * Lets the inner models reach the outer instance as TableModelParticleUniverse.this.universe.
	 */
	TableModelParticleUniverse universe = this;
	
	public TableModelParticleUniverse(int width, int height, int imgtype, Color bgcolor){
		super(width, height, imgtype, bgcolor);
	}
	
	public ParticleTableModel getModel(){
		return this.model;
	}

	public GlobalFieldTableModel getGlobalFieldModel(){
		return this.globalFieldModel;
	}

	/**
	 * Pripoji castici, a ohlasi to tabulce
	 */
	@Override
	public void addParticle(Particle p){
		super.addParticle(p);
		// Assumes the new particle went to the end of the list, so the new row index is size minus
		// one.
		model.lastParticleInserted();
	}
	
	/**
	 * Odpoji castici
	 */
	@Override
	public void removeParticle(Particle p){
		// The index must be read before removal, because afterwards the particle is no longer in
		// the list.
		int index = super.indexOf(p);
		super.removeParticle(p);
		model.fireTableRowsDeleted(index, index);
	}

	/**
	 * Odpoji vsechny castice, a ohlasi to tabulce
	 */
	@Override
	public void clearParticles(){
		super.clearParticles();
		model.fireTableDataChanged();
	}

	@Override
	public void removeParticleAt(int index){
		super.removeParticleAt(index);
		model.fireTableRowsDeleted(index, index);
	}
	
	/**
	 * Vraci pouze globalni homogenni pole z existujicich force fieldu
	 */
	public List<GlobalHomogenousField> getGlobalFields(){
			
		
		List<ForceField> fields = getFieldListClone();
		List<GlobalHomogenousField> globalFields = new LinkedList<GlobalHomogenousField>();
		
		Iterator<ForceField> it = fields.iterator();
		ForceField f;
		while (it.hasNext()){
			f = it.next();
			// Matches the exact class only, so subclasses of GlobalHomogenousField are not listed.
			// Works on a cloned field list, so the result can be iterated without holding the
			// universe's lock.
			if (f.getClass().equals(GlobalHomogenousField.class))
				globalFields.add((GlobalHomogenousField) f);
		}
		
		return globalFields;
		
	}
	
	/**
	 * Rows are particle indices in the universe; the column constants below index both columnNames
	 * and columnEditability.
	 */
	class ParticleTableModel extends AbstractTableModel {
		private String columnNames[] = {"X", "Y", "Rychlost X", "Rychlost Y", "Zrychlení X",
				"Zrychlení Y", "Gravitace", "Vliv sil", "Hmotnost", "Věk", "Max. věk"};
		
		final int X = 0;
		final int Y = 1;
		final int RYCHLOST_X = 2;
		final int RYCHLOST_Y = 3;
		final int ZRYCHLENI_X = 4;
		final int ZRYCHLENI_Y = 5;
		final int GRAVITACE = 6;
		final int VLIV_SIL = 7;
		final int HMOTNOST = 8;
		final int VEK = 9;
		final int MAX_VEK = 10;
		
		/**
		 * The two acceleration columns are read-only, so setValueAt has no branch for them.
		 */
		private boolean columnEditability[] = {true, true, true, true, false, false, true, true, true, true, true};
		
		
		@Override
		public int getColumnCount() {
			return this.columnNames.length;
		}

		@Override
		public int getRowCount() {
			// Copies the whole particle list just to read its size, on every call.
			return TableModelParticleUniverse.this.universe.getParticleListClone().size();
		}
		
		@Override
		public String getColumnName(int col) {
			return this.columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			
			Particle p = null;
			try {
				p = TableModelParticleUniverse.this.universe.get(row);
			} catch (Exception e){
				// Any exception from get(row), such as a row that no longer exists, returns null
				// because p is still null.
				return p;
			}
			if (col == X)
				return new Double(p.getX());
			if (col == Y)
				return new Double(p.getY());
			if (col == RYCHLOST_X)
				return new Double(p.getXVelocity());
			if (col == RYCHLOST_Y)
				return new Double(p.getYVelocity());
			if (col == ZRYCHLENI_X)
				return new Double(p.getXAcceleration());
			if (col == ZRYCHLENI_Y)
				return new Double(p.getYAcceleration());
			if (col == GRAVITACE)
				return new Boolean(p.getField() != null);
			if (col == VLIV_SIL)
				return new Boolean(p.isAffectedByForces());
			if (col == HMOTNOST)
				return new Double(p.getMass());
			if (col == VEK)
				return new Double(p.getAge());
			if (col == MAX_VEK)
				return new Double(p.getTimeToLive());
			else return new Object();
		}
		
		@Override
		public Class getColumnClass(int c){
			if (c == X ||
					c == Y ||
					c == RYCHLOST_X ||
					c == RYCHLOST_Y ||
					c == ZRYCHLENI_X ||
					c == ZRYCHLENI_Y ||
					c == HMOTNOST ||
					c == VEK ||
					c == MAX_VEK)
				return Double.class;
			else if (c == GRAVITACE ||
					c == VLIV_SIL)
				return Boolean.class;
			else
			return Object.class;
		}
		
		@Override
		public boolean isCellEditable(int row, int col){
			return this.columnEditability[col];
		}
		
		@Override
		public void setValueAt(Object value, int row, int col){
			// value is cast straight to Double or Boolean, which matches the classes
			// getColumnClass reports for each column.
			Particle p = TableModelParticleUniverse.this.universe.get(row);
			if (col == X)
				p.setPosition((Double) value, p.getY());
			else if (col == Y)
				p.setPosition(p.getX(), (Double) value);
			else if (col == RYCHLOST_X)
				p.setVelocity((Double) value, p.getYVelocity());
			else if (col == RYCHLOST_Y)
				p.setVelocity(p.getXVelocity(), (Double) value);
			else if (col == GRAVITACE){
				// Switching gravity creates or destroys the particle's field, and the universe's
				// field list swaps the old field for the new one. The GRAVITACE column reads it
				// back as getField() != null.
				boolean boolVal = ((Boolean) value).booleanValue();
				// Holding PARTICLES_LOCK keeps remove, create and add as one step for any code
				// synchronized on the same lock.
				synchronized (PARTICLES_LOCK) {
					if (p.getField() != null)
						removeField(p.getField());
					if (boolVal) {
						p.createGravitationalField();
						addField(p.getField());
					} else p.destroyGravitationalField();
				}
			} else if (col == VLIV_SIL)
				p.setAffectedByForces((Boolean) value);
			else if (col == HMOTNOST)
				p.setWeight((Double) value);
			else if (col == VEK)
				p.setAge((Double) value);
			else if (col == MAX_VEK)
				p.setTimeToLive((Double) value);
			
			fireTableCellUpdated(row, col);
			
		}
		
		public void lastParticleInserted(){
			// Uses the particle count after insertion, so a list of 5 particles fires a row insert
			// at index 4.
			int rowNum = TableModelParticleUniverse.this.universe.getParticleListClone().size() -1;
			fireTableRowsInserted(rowNum, rowNum);		
		}
		
	}

	/**
	 * Datovy model tabulky globalnich homogennich poli. Radky jsou pole z getGlobalFields().
	 */
	class GlobalFieldTableModel extends AbstractTableModel {
		private String columnNames[] = {"Aktivní", "Síla X", "Síla Y"};
		
		final int AKTIVNI = 0;
		final int SILA_X = 1;
		final int SILA_Y = 2;
		
		@Override
		public int getColumnCount() {
			return this.columnNames.length;
		}

		@Override
		public int getRowCount() {
			return getGlobalFields().size();
		}
		
		@Override
		public String getColumnName(int col) {
			return this.columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Row indices follow the order of getGlobalFields, rebuilt from the field list on each
			// call.
			GlobalHomogenousField f = getGlobalFields().get(row);
			if (col == AKTIVNI)
				return f.isActive();
			if (col == SILA_X)
				return f.getXForce();
			// Any column other than the first two returns the Y force.
			return f.getYForce();
		}
		
		@Override
		public Class getColumnClass(int c){
			if (c == AKTIVNI)
				return Boolean.class;
			return Double.class;
		}
		
		@Override
		public boolean isCellEditable(int row, int col){
			// Every cell is editable, including the active flag.
			return true;
		}
		
		@Override
		public void setValueAt(Object value, int row, int col){
			GlobalHomogenousField f = getGlobalFields().get(row);
			if (col == AKTIVNI)
				f.setActive((Boolean) value);
			else if (col == SILA_X)
				f.setXForce((Double) value);
			else if (col == SILA_Y)
				f.setYForce((Double) value);
			fireTableCellUpdated(row, col);
		}
		
	}

}
