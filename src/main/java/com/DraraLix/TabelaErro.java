/*
 * Maps the error codes declared here as constants to the user-facing Portuguese messages; an
 * unknown code yields null.
 */
package com.DraraLix;

public class TabelaErro  
{
	public static final int SEM_WIRELESS = 0;
	public static final int ERRO_SINCRONIZACAO = 1;
	public static final int SEM_PERMISSAO = 2;
	
	/**
	 * Callers pass one of the three constants; any other value returns null, which must not reach
	 * a toast.
	 */
	public String erros( int tipo_erro )
	{
		switch( tipo_erro )
		{
			case SEM_WIRELESS:
				
				return "Atenção, por favor ative a placa de rede wireless do dispositivo";
			
			
			case ERRO_SINCRONIZACAO:
				
				return "Ocorreu um erro durante a sincronização, por favor tente novamente, verifique se a rede Wireless está ligada e se o servidor de sincronização está configurado corretamente.";
							
				
			case SEM_PERMISSAO:
				
				return "Atenção, você não possui permissão para carregar os protocolos, vá em Configurar Segurança";
				
			default:
				
				return null;	
		}
			
	}
}
